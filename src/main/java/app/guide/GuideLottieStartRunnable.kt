/*
 * When run, starts a Lottie animation and attaches an end listener chosen by variant:
 * PRIMARY_VARIANT gets GuidePageOneFragment's listener, any other value gets HideOnEndListener.
 */
package app.guide

import app.guide.GuidePageOneFragment.LottieHideAnimatorListener
import app.guide2.GuidePage1Fragment.HideOnEndListener
import com.airbnb.lottie.LottieAnimationView

class GuideLottieStartRunnable(private val lottie: LottieAnimationView, private val variant: Int) : Runnable {
    override fun run() {
        when (variant) {
            GuidePageOneFragment.PRIMARY_VARIANT -> {
                with(lottie) {
                    playAnimation()
                    // The listener is added after playAnimation, so it is registered before the
                    // animation can end; each run adds another listener.
                    addAnimatorListener(LottieHideAnimatorListener(lottie))
                }
            }

            else -> {
                with(lottie) {
                    playAnimation()
                    addAnimatorListener(HideOnEndListener(lottie))
                }
            }
        }

    }
}

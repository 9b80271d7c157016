/*
 * When run, starts the given Lottie animation; both branches of the variant check do the same
 * thing, so the variant value does not change what happens.
 */
package app.guide

import com.airbnb.lottie.LottieAnimationView

class GuideLottieHideRunnable(private val lottie: LottieAnimationView, private val variant: Int) : Runnable {
    override fun run() {
        when (variant) {
            GuidePageOneFragment.PRIMARY_VARIANT -> {
                lottie.playAnimation()
            }

            else -> {
                lottie.playAnimation()
            }
        }
    }
}

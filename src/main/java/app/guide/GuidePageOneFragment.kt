/*
 * Shows the first guide page: it logs a show event, colors the headline with a gradient, and runs
 * a timed intro in which views fade and shift in while two Lottie animations start on their own
 * delays. The timeline is built in one AnimatorSet whose groups start at fixed offsets, and the
 * Lottie views are started through posted runnables instead of through the set.
 */
package app.guide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import anim.AnimationHelper
import app.image.Analytics
import app.image.GradientText
import base.BaseFragment
import com.airbnb.lottie.LottieAnimationView
import navigation.GuideState
import open.chat.gpt.aichat.bot.free.app.R

class GuidePageOneFragment : BaseFragment() {

    companion object {
        /**
         * Passed to the Lottie runnables; with this value, GuideLottieStartRunnable attaches
         * LottieHideAnimatorListener.
         */
        const val PRIMARY_VARIANT = 0

    }

    private val animationHelper = AnimationHelper()
    /**
     * Read in initData; if it is still null there, the event is logged with step 4 and flag false.
     */
    var state: GuideState? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_a_page_1
    }

    override fun initData(ctx: FragmentActivity) {
        animationHelper.context = ctx

        val step = state?.getGuideType() ?: 4
        val introVariant = state?.getGuideFlag() ?: false
        Analytics.logEvent(step, "guide1_show", introVariant)
    }

    override fun initView(ctx: FragmentActivity) {
        val tvVal = findView(R.id.ai_assistant) as TextView
        val tv = getString(R.string.ai_assistant_pocket_1_gpt)
        // Both gradient stops use the same green, so the text appears in a single color.
        tvVal.text = GradientText.applyGradient(
            tv,
            intArrayOf(
                ctx.getColor(R.color.color_green_FF06CE9E),
                ctx.getColor(R.color.color_green_FF06CE9E)
            ),
            floatArrayOf(0f, 1f)
        )
        // Any failure while looking up, casting or animating the intro views is swallowed, so the
        // page still shows, though without its intro.
        kotlin.runCatching { playIntroAnimations() }
    }

    /**
     * Sets the Lottie view to GONE when its animation ends, so it is removed from layout once it
     * has played once.
     */
    class LottieHideAnimatorListener(private val lottie: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            lottie.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    private fun playIntroAnimations() {
        val tvDevelopedView = findView<View>(R.id.tv_developed)

        val lottieDeveloped = findView(R.id.lottie_developed) as LottieAnimationView
        // Starts 1500 ms after posting, which is just after the developed text group (1000 ms
        // offset plus 250 ms) has finished.
        lottieDeveloped.postDelayed(GuideLottieStartRunnable(lottieDeveloped, PRIMARY_VARIANT), 1500)

        val lottieStar = findView(R.id.lottie_star) as LottieAnimationView
        // Starts at 510 ms, just after the star's 250 ms fade-in, which begins at 250 ms, has
        // ended at 500 ms.
        lottieStar.postDelayed(GuideLottieHideRunnable(lottieStar, PRIMARY_VARIANT), 510)

        // Each after(n) delays its play group by n ms from the start of the set, so the groups
        // start at 250, 1000, 250 and 250 ms, and every animation runs for 250 ms.
        AnimatorSet().apply {
            play(
                fadeInAnimator(findView(R.id.iv_pic_guide)).setDuration(250)
            ).with(
                fadeInAnimator(findView(R.id.tv_app_name)).setDuration(250)
            ).after(250)
            play(
                fadeInAnimator(tvDevelopedView).setDuration(250)
            ).with(
                animationHelper.viewShiftInAnim(
                    findView(R.id.tv_developed),
                    -100f
                ).setDuration(250)
            ).with(
                animationHelper.viewShiftInAnim(
                    findView(R.id.ai_assistant),
                    -100f
                ).setDuration(250)
            ).with(
                fadeInAnimator(findView(R.id.ai_assistant)).setDuration(250)
            ).after(1000)
            play(
                fadeInAnimator(lottieStar).setDuration(250)
            ).after(250)
            play(
                fadeInAnimator(findView(R.id.cl_star)).setDuration(250)
            ).after(250)
        }.start()
    }

    /**
     * Delegates to the shared AnimationHelper, whose context is set in initData.
     */
    private fun fadeInAnimator(view: View): ObjectAnimator {
        return animationHelper.viewFadeInAnim(view)
    }
}

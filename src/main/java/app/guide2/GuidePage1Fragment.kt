/*
 * Shows the first guide page: a gradient-coloured assistant line, two Lottie views and a timed run
 * of fade-ins. Showing is reported twice: once through Analytics.logShow in initData, and once
 * through the host activity's reportEvent on the first resume of each fragment instance. If
 * guideState is still null when initData runs, the log falls back to stage 4 and flag false.
 * Animation setup is wrapped so that a failure there stays inside initView.
 */
package app.guide2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import anim.AnimationHelper
import base.BaseFragment
import app.guide.GuideLottieHideRunnable
import app.guide.GuideLottieStartRunnable
import navigation.GuideState
import app.image.Analytics
import app.image.GradientText
import com.airbnb.lottie.LottieAnimationView
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

class GuidePage1Fragment : BaseFragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val animationHelper = AnimationHelper()
    var guideState: GuideState? = null
    /**
     * Cleared on the first onResume so that coming back to this page, or resuming the activity,
     * does not report guide1_show again for the same fragment instance.
     */
    private var firstShow = true
    override fun onResume() {
        super.onResume()
        if (firstShow) {
            firstShow = false
            (activity as? GuideAb2Activity)?.reportEvent("guide1_show")
        }
    }

    override fun getLayoutId() = R.layout.fragment_guide_b_page_1

    override fun initData(host: FragmentActivity) {
        animationHelper.context = host
        val stage = guideState?.getGuideType() ?: 4
        Analytics.logShow(stage, "guide1_show", guideState?.getGuideFlag() ?: false)
    }

    override fun initView(host: FragmentActivity) {
        val aiAssistant = requireView().findViewById<TextView>(R.id.ai_assistant)
        // Both gradient stops use the same green at positions 0 and 1, so the text gets a
        // single-colour fill through the gradient helper.
        aiAssistant.text = GradientText.applyGradient(
            getString(R.string.ai_assistant_pocket_1_gpt),
            intArrayOf(
                host.getColor(R.color.color_green_FF06CE9E),
                host.getColor(R.color.color_green_FF06CE9E),
            ),
            floatArrayOf(0f, 1f)
        )
        // Any exception from finding views or building animators is caught and discarded here, so
        // it never propagates out of initView.
        kotlin.runCatching {
            setupAnimations()
        }
    }

    private fun setupAnimations() {
        val lottieDeveloped = requireView().findViewById<LottieAnimationView>(R.id.lottie_developed)
        val tvDeveloped = requireView().findViewById<View>(R.id.tv_developed)
        // Runs after 1500 ms on the view's own handler, separate from the AnimatorSet timeline
        // below.
        lottieDeveloped.postDelayed(GuideLottieStartRunnable(lottieDeveloped, 1), 1500)
        val lottieStar = requireView().findViewById<LottieAnimationView>(R.id.lottie_star)
        // Posted at 510 ms, just after the star view's 250 ms fade-in, which begins at 250 ms,
        // would have ended at 500 ms.
        lottieStar.postDelayed(GuideLottieHideRunnable(lottieStar, 1), 510)

        // Each play(...).after(delay) group counts its delay from the start of the set, so the
        // groups overlap rather than chain. Icon and name, the star Lottie and the star area all
        // start at 250 ms; the developed text and assistant line start at 1000 ms.
        val animatorSet = AnimatorSet()
        // 图标和名字淡入
        animatorSet.play(fadeInAnimator(requireView().findViewById(R.id.iv_pic_guide)).setDuration(250))
            .with(fadeInAnimator(requireView().findViewById(R.id.tv_app_name)).setDuration(250))
            .after(250)

        // AI助手淡入并上移
        animatorSet.play(fadeInAnimator(tvDeveloped).setDuration(250))
            .with(animationHelper.moveUp(requireView().findViewById(R.id.tv_developed), -100f).setDuration(250))
            .with(animationHelper.moveUp(requireView().findViewById(R.id.ai_assistant), -100f).setDuration(250))
            .with(fadeInAnimator(requireView().findViewById(R.id.ai_assistant)).setDuration(250))
            .after(1000)

        // 星星动画淡入
        animatorSet.play(fadeInAnimator(lottieStar).setDuration(250)).after(250)

        // 星星区域淡入
        animatorSet.play(fadeInAnimator(requireView().findViewById(R.id.cl_star)).setDuration(250))
            .after(250)

        animatorSet.start()
    }

    /**
     * Every fade on this page comes from the shared helper, and each caller sets the returned
     * animator's duration.
     */
    private fun fadeInAnimator(view: View): ObjectAnimator = animationHelper.viewFadeInAnim(view)

    /**
     * Only the end callback acts: it sets the given Lottie view to GONE when an animator it
     * listens to finishes, and the other three callbacks are empty.
     */
    class HideOnEndListener(private val lottieView: LottieAnimationView) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            lottieView.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }
}

/*
 * Builds the second guide page: three rows whose labels get gradient backgrounds with one square
 * corner, a gradient-coloured title and a staggered slide-and-fade entrance. Showing is reported
 * through Analytics.logShow in initData and through the host activity's reportEvent on the first
 * resume of each fragment instance. Backgrounds are assigned before the animations are set up, and
 * animation setup is wrapped so that a failure there stays inside initView.
 */
package app.guide2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import anim.AnimationHelper
import base.BaseFragment
import navigation.GuideState
import app.image.Analytics
import app.image.GradientText
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

class GuidePage2Fragment : BaseFragment() {
    var guideState: GuideState? = null
    private val animationHelper = AnimationHelper()
    /**
     * Set to false on the first onResume, so guide2_show reaches reportEvent once per fragment
     * instance however often the page resumes.
     */
    private var firstShow = true
    override fun onResume() {
        super.onResume()
        if (firstShow) {
            firstShow = false
            (activity as? GuideAb2Activity)?.reportEvent("guide2_show")
        }
    }

    override fun getLayoutId() = R.layout.fragment_guide_b_page_2
    override fun initData(host: FragmentActivity) {
        // Falls back to stage 4 and flag false while guideState is unset.
        val stage = guideState?.getGuideType() ?: 4
        Analytics.logShow(stage, "guide2_show", guideState?.getGuideFlag() ?: false)
    }

    override fun initView(host: FragmentActivity) {
        // tv_edu gets dp_16 rounding on three corners and a square bottom-right corner.
        val topLeftRadius = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val topRightRadius = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val bottomLeftRadius = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val bottomRightRadius = 0f

        // 设置背景
        requireView().findViewById<TextView>(R.id.tv_edu).background =
            createBackground(host, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)

        // tv_work mirrors that shape: the square corner moves to the bottom-left.
        val topLeftRadius1 = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val topRightRadius1 = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val bottomLeftRadius1 = 0f
        val bottomRightRadius1 = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()

        // 设置背景
        requireView().findViewById<TextView>(R.id.tv_work).background =
            createBackground(host, topLeftRadius1, topRightRadius1, bottomLeftRadius1, bottomRightRadius1)

        // tv_for_fun repeats the tv_edu shape, square at the bottom-right.
        val topLeftRadius2 = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val topRightRadius2 = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val bottomLeftRadius2 = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()
        val bottomRightRadius2 = 0f

        // 设置背景
        requireView().findViewById<TextView>(R.id.tv_for_fun).background =
            createBackground(host, topLeftRadius2, topRightRadius2, bottomLeftRadius2, bottomRightRadius2)

        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        // Two stops of the same green at 0 and 1 give a single-colour fill through the gradient
        // helper.
        tvTitle.text = GradientText.applyGradient(
            getString(R.string.ask_ai_anything_1_gpt),
            intArrayOf(
                host.getColor(R.color.color_green_FF06CE9E),
                host.getColor(R.color.color_green_FF06CE9E),
            ),
            floatArrayOf(0f, 1f)
        )
        // Exceptions from view lookup or animator setup are caught here and discarded.
        kotlin.runCatching {
            setupAnimations()
        }
    }

    /**
     * Turns four corner radii into a background Drawable through GradientText; a radius of 0f
     * leaves that corner square.
     */
    private fun createBackground(
        host: FragmentActivity,
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomLeftRadius: Float,
        bottomRightRadius: Float
    ): Drawable {
        // The radii go to GradientParams in the order top-left, top-right, bottom-right,
        // bottom-left. The last two are therefore swapped relative to this method's own
        // parameters, so keep that order when changing either side.
        val gradientParams =
            GradientText.GradientParams(topLeftRadius, topRightRadius, bottomRightRadius, bottomLeftRadius)
        // 创建背景 Drawable
        return GradientText.createDrawable(host, gradientParams)
    }

    private fun setupAnimations() {
        // dp_30 in pixels is the horizontal offset each row slides in from. On a device where it
        // resolves to 90 px, tv_edu starts at translationX -90 and tv_work at +90, both ending at
        // 0.
        val dp30px = resources.getDimensionPixelSize(R.dimen.dp_30).toFloat()
        val animatorSet = AnimatorSet()
        // This first row has no after(), so it starts with the set and runs for 500 ms.
        animatorSet.play(fadeInAnimator(requireView().findViewById(R.id.tv_edu)).setDuration(500))
            .with(fadeInAnimator(requireView().findViewById(R.id.ll_edu_intro)).setDuration(500))
            .with(slideInFromLeftAnimator(requireView().findViewById(R.id.tv_edu), -dp30px).setDuration(500))
            .with(slideInFromLeftAnimator(requireView().findViewById(R.id.ll_edu_intro), -dp30px).setDuration(500))

        // Starts 667 ms after the set begins and slides from the positive offset, so this row
        // enters from the opposite side to the rows above and below it.
        animatorSet.play(fadeInAnimator(requireView().findViewById(R.id.tv_work)).setDuration(500))
            .with(fadeInAnimator(requireView().findViewById(R.id.ll_work_intro)).setDuration(500))
            .with(slideInFromLeftAnimator(requireView().findViewById(R.id.tv_work), dp30px).setDuration(500))
            .with(slideInFromLeftAnimator(requireView().findViewById(R.id.ll_work_intro), dp30px).setDuration(500))
            .after(667)

        // Starts at 1333 ms, again from the negative offset. With 500 ms runs the rows overlap,
        // and the last one finishes at 1833 ms.
        animatorSet.play(fadeInAnimator(requireView().findViewById(R.id.tv_for_fun)).setDuration(500))
            .with(fadeInAnimator(requireView().findViewById(R.id.ll_for_fun_intro)).setDuration(500))
            .with(slideInFromLeftAnimator(requireView().findViewById(R.id.tv_for_fun), -dp30px).setDuration(500))
            .with(slideInFromLeftAnimator(requireView().findViewById(R.id.ll_for_fun_intro), -dp30px).setDuration(500))
            .after(1333)

        animatorSet.start()
    }

    private fun fadeInAnimator(view: View): ObjectAnimator = animationHelper.viewFadeInAnim(view)

    /**
     * Animates translationX from startX back to 0; a positive startX makes the view enter from the
     * right despite the name.
     */
    private fun slideInFromLeftAnimator(view: View, startX: Float): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "translationX", startX, 0f)
    }
}

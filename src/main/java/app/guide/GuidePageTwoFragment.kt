/*
 * Shows the second guide page: it logs a show event, gives three label cards corner backgrounds,
 * colors the title, and slides each card row in alternately from opposite sides. One AnimatorSet
 * staggers the rows so that each starts about 667 ms after the one before.
 */
package app.guide

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import anim.AnimationHelper
import app.image.Analytics
import app.image.GradientText
import base.BaseFragment
import navigation.GuideState
import open.chat.gpt.aichat.bot.free.app.R

class GuidePageTwoFragment : BaseFragment() {

    private val animationHelper = AnimationHelper()
    var state: GuideState? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_a_page_2
    }

    override fun initData(ctx: FragmentActivity) {
        // With no state set, the event is logged with step 4 and flag false.
        val step = state?.getGuideType() ?: 4
        val introVariant = state?.getGuideFlag() ?: false
        Analytics.logEvent(step, "guide2_show", introVariant)
    }

    override fun initView(ctx: FragmentActivity) {
        val tvTitle = findView(R.id.tv_title) as TextView
        // The radius is in pixels, taken from a dp resource, so it scales with screen density.
        val radius = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()

        (findView(R.id.tv_edu) as TextView).background = createCardBackground(ctx, radius, radius, radius, 0f)
        (findView(R.id.tv_work) as TextView).background = createCardBackground(ctx, radius, radius, 0f, radius)
        (findView(R.id.tv_for_fun) as TextView).background = createCardBackground(ctx, radius, radius, radius, 0f)

        val tv = getString(R.string.ask_ai_anything_1_gpt)
        tvTitle.text = GradientText.applyGradient(
            tv,
            intArrayOf(
                ctx.getColor(R.color.color_green_FF06CE9E),
                ctx.getColor(R.color.color_green_FF06CE9E)
            ),
            floatArrayOf(0f, 1f)
        )
        kotlin.runCatching { playIntroAnimations() }
    }

    private fun playIntroAnimations() {
        // The slide distance is in pixels; with this positive value, -shift starts a row to the
        // left of its place and +shift starts it to the right.
        val shift = resources.getDimensionPixelSize(R.dimen.dp_30).toFloat()

        AnimatorSet().apply {
            // The first row has no after(), so it starts at once, fading in while it slides from
            // the left.
            play(
                fadeInAnimator(findView(R.id.tv_edu)).setDuration(500)
            ).with(
                fadeInAnimator(findView(R.id.ll_edu_intro)).setDuration(500)
            ).with(
                shiftInFromLeftAnimator(
                    findView(R.id.tv_edu),
                    -shift
                ).setDuration(500)
            ).with(
                shiftInFromLeftAnimator(
                    findView(R.id.ll_edu_intro),
                    -shift
                ).setDuration(500)
            )
            // Starts at 667 ms, 167 ms after the first row's 500 ms animation ends, and enters
            // from the right to alternate sides.
            play(
                fadeInAnimator(findView(R.id.tv_work)).setDuration(500)
            ).with(
                fadeInAnimator(findView(R.id.ll_work_intro)).setDuration(500)
            ).with(
                shiftInFromLeftAnimator(
                    findView(R.id.tv_work),
                    shift
                ).setDuration(500)
            ).with(
                shiftInFromLeftAnimator(
                    findView(R.id.ll_work_intro),
                    shift
                ).setDuration(500)
            ).after(667)
            // Starts at 1333 ms and enters from the left again, so the set ends at 1833 ms.
            play(
                fadeInAnimator(findView(R.id.tv_for_fun)).setDuration(500)
            ).with(
                fadeInAnimator(findView(R.id.ll_for_fun_intro)).setDuration(500)
            ).with(
                shiftInFromLeftAnimator(
                    findView(R.id.tv_for_fun),
                    -shift
                ).setDuration(500)
            ).with(
                shiftInFromLeftAnimator(
                    findView(R.id.ll_for_fun_intro),
                    -shift
                ).setDuration(500)
            ).after(1333)
        }.start()

    }

    /**
     * Passes the four radii unchanged, in this order, into GradientParams and returns the
     * resulting drawable.
     */
    private fun createCardBackground(
        ctx: FragmentActivity,
        topR: Float, bottomR: Float,
        lftR: Float, rgtR: Float,
    ): Drawable {
        return GradientText.createCornerDrawable(
            ctx,
            GradientText.GradientParams(
                topR, bottomR,
                lftR, rgtR,
            )
        )
    }

    private fun fadeInAnimator(view: View): ObjectAnimator {
        return animationHelper.viewFadeInAnim(view)
    }

    /**
     * Animates translationX from start back to 0, so the view ends at its layout position; a
     * positive start makes it enter from the right.
     */
    private fun shiftInFromLeftAnimator(view: View, start: Float): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "translationX", start, 0f)
    }
}

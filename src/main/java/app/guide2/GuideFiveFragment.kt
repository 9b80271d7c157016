/*
 * Runs the fifth guide page. Setup fades in a Lottie progress bar and a percent label, then drives
 * the label from 0% to 100% over four seconds, and ExposureEndListener reports the end to
 * pageState. Alongside it, animateLines highlights the four content lines in turn, and a shared
 * Ref.IntRef counter links each line's AnimatorSet to the next. The show event is logged in
 * onPageShow and reported once to a GuideAb2Activity host in onResume.
 */
package app.guide2

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import anim.AnimationHelper
import base.BaseFragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import kotlin.jvm.internal.Ref
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity
import navigation.GuideState
import app.image.Analytics

class GuideFiveFragment : BaseFragment() {

    var contentView1: TextView? = null
    var contentView2: TextView? = null
    var contentView3: TextView? = null
    var contentView4: TextView? = null

    /**
     * When null, analytics fall back to type 4 and flag false, and the progress-end call is
     * skipped.
     */
    var pageState: GuideState? = null

    val animations = AnimationHelper()

    /**
     * Cleared on the first onResume, so the show event is reported only once per fragment
     * instance.
     */
    var pendingExposure: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_b_page_5
    }

    override fun onPageShow(activity: FragmentActivity) {
        Analytics.logEvent(pageState?.getGuideType() ?: 4, "guide5_show", pageState?.getGuideFlag() ?: false)
    }

    override fun initView(activity: FragmentActivity) {
        contentView1 = findView(R.id.tv_content_1) as TextView
        contentView2 = findView(R.id.tv_content_2) as TextView
        contentView3 = findView(R.id.tv_content_3) as TextView
        contentView4 = findView(R.id.tv_content_4) as TextView
        contentView1?.apply {
            text = this@GuideFiveFragment.resources.getString(R.string.guide_tip_5, getString(R.string.app_name))
        }

        val pTv: TextView = findView(R.id.tv_progress) as TextView
        val lav: LottieAnimationView = findView(R.id.lottie_progress_bar) as LottieAnimationView
        lav.setRenderMode(RenderMode.SOFTWARE)

        // Both views fade in together over 333 ms.
        val spotAnimator = AnimatorSet().apply {
            play(animations.viewFadeInAnim(lav).setDuration(333))
                .with(animations.viewFadeInAnim(pTv).setDuration(333))
        }
        spotAnimator.start()

        lav.playAnimation()


        // Each frame of this 4000 ms animator from 0 to 1 sets the percent label.
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            addUpdateListener(AnimatorUpdateHandler(pTv, 0))
            addListener(ExposureEndListener(this@GuideFiveFragment))
            duration = 4000
        }
        animator.start()

        val lines: List<TextView?> = listOf(contentView1, contentView2, contentView3, contentView4)
        animateLines(Ref.IntRef(), lines, this)
    }

    override fun onResume() {
        super.onResume()
        // A host that is not a GuideAb2Activity gets no report, yet the flag is still cleared.
        if (pendingExposure) {
            pendingExposure = false
            (activity as? GuideAb2Activity)?.reportEvent("guide5_show")
        }
    }


}

// Highlights the lines one after another; each finished animation starts the next line.
private fun animateLines(
    index: Ref.IntRef,
    lines: List<TextView?>,
    fragment: GuideFiveFragment
) {
    // Stops once the counter passes the last line; the last line's end callback pushes it to
    // lines.size.
    if (index.element < lines.size) {
        val line = lines[index.element]
        val isNotLast = index.element != lines.lastIndex
        // Advances the shared counter before recursing, so the next call picks up the following
        // line.
        val onAnimEnd: (Animator) -> Unit = {
            index.element++
            animateLines(index, lines, fragment)
        }

        // A null entry starts no animation and attaches no end callback, so the chain stops there.
        line?.also { it ->
            val hToNAn: AnimatorSet = AnimatorSet().also { set ->
                it.setTextAppearance(R.style.FontSemiBold)

                // Both animators start at time 0: the color reaches white in 17 ms while the scale
                // grows to 1.1 over 250 ms.
                val c1 = ValueAnimator.ofArgb(Color.parseColor("#FF575A5E"), Color.parseColor("#FFFFFF"))
                    .setDuration(17).apply {
                        addUpdateListener(
                            ViewAnimUpdater(it, 0)
                        )
                    }

                val s1 = ValueAnimator.ofFloat(1.0f, 1.1f)
                    .setDuration(250).apply {
                        addUpdateListener(
                            ScaleAlphaUpdater(it, 0)
                        )
                    }
                set.play(c1).with(s1)
            }
            if (isNotLast) {
                // hToN is the same AnimatorSet as hToNAn, so the revert animators below join the
                // highlight animators in one set.
                val hToN: AnimatorSet = hToNAn.also { set ->
                    val c2 = ValueAnimator.ofArgb(Color.parseColor("#FFFFFF"), Color.parseColor("#FF575A5E"))
                        .setDuration(17).apply {
                            addUpdateListener(
                                ViewAnimUpdater(it, 0)
                            )
                            addListener(
                                TextAppearanceStartListener(it)
                            )
                        }

                    val s2 = ValueAnimator.ofFloat(1.1f, 1.0f)
                        .setDuration(250).apply {
                            addUpdateListener(
                                AnimatorUpdateHandler(it, 1)
                            )
                        }
                    val a2 = ValueAnimator.ofFloat(1.0f, 0.3f)
                        .setDuration(233).apply {
                            addUpdateListener(
                                ViewAnimUpdater(it, 1)
                            )
                        }
                    val a3 = ValueAnimator.ofFloat(0.3f, 1.0f)
                        .setDuration(17).apply {
                            addUpdateListener(
                                ScaleAlphaUpdater(it, 1)
                            )
                        }
                    // At 750 ms the scale shrinks back to 1.0 over 250 ms while the alpha dims to
                    // 0.3 over 233 ms.
                    set.play(s2).with(a2).after(750)
                    // At 983 ms the color returns and the alpha snaps back to 1.0 in 17 ms, so the
                    // set ends at about 1000 ms, when the next line begins.
                    set.play(c2).with(a3).after(983)
                }
                hToN.addListener(AnimationEndCallbackB(onAnimEnd))
                hToNAn.start()
            } else {
                // The last line gets only the highlight part, so it ends at about 250 ms and stays
                // white, enlarged and semibold.
                hToNAn.addListener(AnimationEndCallbackA(onAnimEnd))
                hToNAn.start()
            }
        }
    }
}

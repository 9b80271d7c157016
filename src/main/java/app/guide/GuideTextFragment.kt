/*
 * Runs an alternating fade on the page. Each refresh call flips textShown, then starts either a
 * fade-out after a delay or a fade-in. The fade-out carries a TextSwitchListener built with the
 * fragment and both text views. The fade-in carries an AnimEndListener built with the fragment.
 * onPageShow logs the show event and starts the first refresh.
 */
package app.guide

import android.animation.ObjectAnimator
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.image.Analytics
import base.BaseFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity

// Guide A's sixth page: its title and subtitle fade out, take the next of five pairs (TextSwitchListener) and fade in again, while the page lives.
class GuideTextFragment : BaseFragment() {
    private var guideActivity: GuideAb1Activity? = null
    /**
     * Public, starts at 0, and is not changed anywhere in this class.
     */
    var textState = 0
    private var textShown = true

    fun setActivity(activity: GuideAb1Activity) {
        guideActivity = activity
    }

    override fun getLayoutId(): Int = R.layout.fragment_guide_a_page_6

    /**
     * The guide type falls back to 4 and the flag to false when setActivity has not been called.
     */
    override fun onPageShow(activity: FragmentActivity) {
        Analytics.logEvent(guideActivity?.getGuideType() ?: 4, "guide6_show", guideActivity?.getGuideFlag() ?: false)
        refresh()
    }

    fun refresh() {
        // Returns before flipping textShown when there is no view, so a call after the view is
        // destroyed leaves the toggle as it was.
        val root = view ?: return
        val titleView = root.findViewById<TextView>(R.id.tv_title)
        val subtitleView = root.findViewById<TextView>(R.id.tv_content)
        // textShown starts true, so the first call fades out, the second fades in, and so on.
        textShown = !textShown
        if (!textShown) {
            ObjectAnimator.ofFloat(root, "alpha", 1f, 0f).apply {
                // The text stays fully visible for 1500 ms, then fades over 300 ms.
                startDelay = 1500
                duration = 300
                addListener(TextSwitchListener(this@GuideTextFragment, titleView, subtitleView))
            }.start()
        } else {
            ObjectAnimator.ofFloat(root, "alpha", 0f, 1f).apply {
                duration = 300
                addListener(AnimEndListener(this@GuideTextFragment))
            }.start()
        }
    }
}

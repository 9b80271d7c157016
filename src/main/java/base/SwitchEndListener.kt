package base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity

// End of the history toolbar's icon switch: the old icon hides and both get their full size back.
class SwitchEndListener(
    private val oldView: View?,
    private val newView: View?,
    private val activity: HistoryActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        oldView?.visibility = View.GONE
        activity.resetScale(oldView, newView)
    }

    override fun onAnimationCancel(animation: Animator) {
        onAnimationEnd(animation)
    }
}

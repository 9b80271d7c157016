/*
 * Applies animator frames to a TextView by type: type 0 expects an Int from ofArgb, type 1 a
 * Float, and any other type needs the view to be a SwitchButton, which is only redrawn.
 */
package app.guide2

import android.animation.ValueAnimator
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.page.iap.view.SwitchButton

class ViewAnimUpdater(val textView: TextView, val type: Int) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                // text color
                textView.setTextColor(animation.animatedValue as Int)
            }
            1 -> {
                // alpha
                textView.alpha = animation.animatedValue as Float
            }
            else -> {
                (textView as SwitchButton).invalidate()
            }
        }
    }
}

/*
 * When its animator starts, switches the TextView to FontMedium, undoing the FontSemiBold that
 * animateLines sets when it highlights a line; it ignores other events.
 */
package app.guide2

import android.animation.Animator
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.R

class TextAppearanceStartListener(val view: TextView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // toggle normal
        view.setTextAppearance(R.style.FontMedium)
    }

    override fun onAnimationEnd(animation: Animator) {}

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}

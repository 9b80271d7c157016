/*
 * Builds its content in code when prepare is called: a title and yes and no buttons in a vertical
 * LinearLayout. prepare must run before show, or the dialog has no content and no dismiss
 * listener.
 */
package app.rate

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.handlers.ButtonClickListener
import app.image.RateCallback
import open.chat.gpt.aichat.bot.free.app.R

// Asks whether the user enjoys the app: yes goes to the callback's positive answer, no to its negative one.
class AskRateDialog(val activity: Activity, val callback: RateCallback?) : Dialog(activity) {
    fun prepare() {
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        val message = TextView(activity)
        message.setText(R.string.rate_us_title)
        content.addView(message)
        val yesButton = Button(activity)
        yesButton.setText(R.string.rate_ask_yes)
        // A yes tap leads to onPositive and, through the dismiss listener set below, to onDismiss
        // as well.
        yesButton.setOnClickListener {
            dismiss()
            callback?.onPositive()
        }
        content.addView(yesButton)
        val noButton = Button(activity)
        noButton.setText(R.string.rate_ask_no)
        // The no button is handled by a ButtonClickListener given this dialog and kind 4.
        noButton.setOnClickListener(ButtonClickListener(this, 4))
        content.addView(noButton)
        setContentView(content)
        // onDismiss fires on every close, whichever button or back press caused it.
        setOnDismissListener { callback?.onDismiss() }
    }
}

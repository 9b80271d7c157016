package app.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.R

// Tells the user the purchase did not go through; a tap outside closes it.
class SubscribeDialog(private val activity: Activity) : Dialog(activity) {
    fun setupViews() {
        val text = TextView(activity)
        text.setText(R.string.iap_failed)
        text.gravity = Gravity.CENTER
        val pad = (24 * activity.resources.displayMetrics.density).toInt()
        text.setPadding(pad, pad, pad, pad)
        setContentView(text)
        setCanceledOnTouchOutside(true)
    }
}

/*
 * Handles a click according to kind. It can delegate to b2_2, close the feedback screen, dismiss a
 * bottom sheet, ask the attachment adapter's listener for a new attachment, decline the rate
 * prompt, or toggle the rating dialog. The owner is cast to whatever type the chosen kind expects,
 * so a wrong owner throws ClassCastException at click time.
 */
package app.handlers

import android.view.View
import attachments.AttachmentAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.inmobi.media.b2_2
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity
import app.rate.AskRateDialog
import app.rate.RateDialog

class ButtonClickListener(val owner: Any?, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> b2_2.a(this.owner as b2_2?, view)
            1 -> {
                val activity = this.owner as FeedbackActivity
                activity.onBackPressed()
            }
            2 -> {
                val bottomDialog = this.owner as BottomSheetDialog
                try {
                    // Any exception thrown by dismiss is printed and swallowed, so the click
                    // cannot crash here.
                    bottomDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            3 -> (this.owner as AttachmentAdapter).listener.onAddAttachment()
            4 -> {
                val dialog = this.owner as AskRateDialog
                dialog.dismiss()
                // The dialog is dismissed first, and the negative callback is skipped when none is
                // set.
                dialog.callback?.onNegative()
            }
            else -> {
                val rateDialog = this.owner as RateDialog
                // Every kind not matched above lands here: state 4 becomes 3, and any other state
                // becomes 4.
                if (rateDialog.state == 4) {
                    rateDialog.setState(3)
                } else {
                    rateDialog.setState(4)
                }
            }
        }
    }
}

/*
 * Action that opens the feedback screen through FeedbackUtil and then dismisses the dialog it was
 * invoked from.
 */
package app.chat.handlers

import android.app.AlertDialog
import app.image.FeedbackUtil
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class ShowFeedbackAction(
    private val activity: ChatActivity,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        FeedbackUtil.startFeedbackActivity(activity)
        dialog.dismiss()
    }
}

/*
 * Action for a message dialog that passes the text to ShareHelper.shareText and then dismisses the
 * dialog.
 */
package app.chat.handlers

import android.app.AlertDialog
import app.image.ShareHelper
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class ShareTextAction(
    private val activity: ChatActivity,
    private val text: String,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        ShareHelper.shareText(activity, text)
        dialog.dismiss()
    }
}

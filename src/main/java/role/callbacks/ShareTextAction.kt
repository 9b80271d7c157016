/*
 * Shares a message text through ShareHelper and then dismisses the dialog that started it.
 */
package role.callbacks

import android.app.AlertDialog
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.image.ShareHelper

class ShareTextAction(
    private val activity: RoleActivity,
    private val text: String,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        ShareHelper.shareText(activity, text)
        dialog.dismiss()
    }
}

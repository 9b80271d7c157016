/*
 * A no-argument function object that opens the feedback screen for the role activity and then
 * dismisses the given dialog.
 */
package role.callbacks

import android.app.AlertDialog
import app.image.FeedbackUtil
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

class DismissDialogAction(
    private val activity: RoleActivity,
    private val dialog: AlertDialog
) : () -> Unit {

    override fun invoke() {
        val roleWeakRef = RoleActivity.currentRef;
        FeedbackUtil.startFeedbackActivity(activity)
        dialog.dismiss()
    }

}

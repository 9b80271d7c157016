/*
 * Reacts to the rate dialog only when it is dismissed, clearing hasDialogShowing; positive and
 * negative answers do nothing here.
 */
package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.image.RateCallback

class RateDialogListener(private val activity: RoleActivity) : RateCallback {
    override fun onPositive() {

    }

    override fun onNegative() {

    }

    override fun onDismiss() {
        activity.viewModel.hasDialogShowing = false
    }

}

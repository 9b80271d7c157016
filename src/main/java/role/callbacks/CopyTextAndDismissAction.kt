/*
 * Copies a message text to the clipboard and dismisses its dialog. It may then show the rate
 * dialog, unless remote config, the chat type or the rate repository rules that out.
 */
package role.callbacks

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.image.Analytics
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.chat.RemoteConfig
import rate.RateDialogHelper

class CopyTextAndDismissAction(
    private val activity: RoleActivity,
    private val text: String,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        // A clipboard failure is only logged, so the dialog is still dismissed and the rate check
        // still runs.
        try {
            val clipboard: ClipboardManager? =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Throwable) {
            Analytics.logError("scb", e)
        }
        // Type 1 hides the dim background and blur and restores the status bar colour, but it
        // leaves hasDialogShowing alone; the branch below sets that flag.
        val dismissListener = DialogDismissListener(activity, 1)
        dialog.setOnDismissListener(dismissListener)
        dialog.dismiss()

        val viewModel = activity.viewModel
        // The rate dialog is skipped when the remote setting is "0", the chat type is 5, or the
        // repository already reports the flag. Otherwise the flag is set first, so a later copy
        // skips this branch. hasDialogShowing then stays true until RateDialogListener.onDismiss
        // clears it.
        if (RemoteConfig.getInstance().isShowRateUsType == "0" || viewModel.chatType == 5 || viewModel.rateUsRepo.isShowRateThisOpen()) {
            activity.viewModel.hasDialogShowing = false
        } else {
            activity.viewModel.rateUsRepo.setShowRateThisOpen(true)
            activity.viewModel.hasDialogShowing = true
            val dialogListener = RateDialogListener(activity)
            try {
                RateDialogHelper.showRateDialog(activity, dialogListener)
                RateDialogHelper.currentActivityName = "RoleActivity"
                RateDialogHelper.isRateDialogShown = true
            } catch (e: Exception) {
                Analytics.logError("rateaskshow", e)
            }
        }
    }
}

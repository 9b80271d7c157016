package role.callbacks

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.image.Analytics
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.chat.RemoteConfig
import app.image.RateDialogHandler
import app.rate.AskRateDialog
import app.rate.BaseRateDialog
import app.utils.ColorResolver

class CopyTextAndDismissAction(
    private val activity: RoleActivity,
    private val text: String,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        try {
            val clipboard: ClipboardManager? =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboard?.setPrimaryClip(clip)
        } catch (e: Throwable) {
            Analytics.logError("scb", e)
        }
        val dismissListener = DialogDismissListener(activity, 1)
        dialog.setOnDismissListener(dismissListener)
        dialog.dismiss()

        val viewModel = activity.viewModel
        if (RemoteConfig.getInstance().isShowRateUsType == "0" || viewModel.currentRole.roleType() == 5 || viewModel.preferences.hasShownRate()) {
            activity.viewModel.hasDialogShowing = false
        } else {
            activity.viewModel.preferences.markRateShown()
            activity.viewModel.hasDialogShowing = true
            val dialogListener = RateDialogListener(activity)
            try {
                val rateCallback = RateDialogHandler(activity, dialogListener)
                val askRateDialog: BaseRateDialog = AskRateDialog(activity, rateCallback)
                askRateDialog.prepare()
                askRateDialog.show()
                ColorResolver.rateSourcePage = "RoleActivity"
                ColorResolver.rateDialogShown = true
            } catch (e: Exception) {
                Analytics.logError("rateaskshow", e)
            }
        }
    }
}

/*
 * Copies a message's text to the clipboard, dismisses its dialog, and may then open a rate prompt.
 * The prompt appears only when the remote config isShowRateUsType is not "0", the stored rate
 * result is not 5 and no prompt has been shown in this open. Otherwise hasDialogShowing is
 * cleared. When the prompt is shown, the this-open flag and hasDialogShowing are set first, and
 * RateDismissListener clears hasDialogShowing when the prompt is dismissed.
 */
package app.chat.handlers

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.chat.RemoteConfig
import listener.DialogDismissListener
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import rate.RateDialogHelper
import util.Logger

internal class CopyTextAndRateAction(
    private val activity: ChatActivity,
    private val text: String,
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        try {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboardManager?.setPrimaryClip(clip)
        } catch (e: Throwable) {
            Logger.report("scb", e)
        }
        // The listener is attached before dismiss() so that it receives this dismissal.
        dialog.setOnDismissListener(DialogDismissListener(activity, 1))
        dialog.dismiss()
        val model = activity.viewModel
        val isRateEnabled = RemoteConfig.getInstance().isShowRateUsType != "0"
        val shouldRate = isRateEnabled && model.rateUsRepo.getRateResult() != 5 && !model.rateUsRepo.isShowRateThisOpen()
        if (!shouldRate) {
            activity.viewModel.hasDialogShowing = false
            return
        }
        // Set before the show attempt, so a prompt whose show throws still counts as this open's
        // prompt.
        activity.viewModel.rateUsRepo.setShowRateThisOpen(true)
        activity.viewModel.hasDialogShowing = true
        val rateDismissListener = RateDismissListener(activity)
        try {
            RateDialogHelper.showRateDialog(activity, rateDismissListener)
            RateDialogHelper.currentActivityName = "ChatActivity"
            RateDialogHelper.isRateDialogShown = true
        } catch (e: Exception) {
            Logger.report("rateaskshow", e)
        }
    }
}

package app.chat.handlers

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import app.chat.RemoteConfig
import app.image.RateContentView
import app.rate.AskRateDialog
import common.ColorResolver
import listener.DialogDismissListener
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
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
        dialog.setOnDismissListener(DialogDismissListener(activity, 1))
        dialog.dismiss()
        val model = activity.viewModel
        val isRateEnabled = RemoteConfig.getInstance().isShowRateUsType != "0"
        val shouldRate = isRateEnabled && model.rateState.level() != 5 && !model.rateHelper.hasShownRate()
        if (!shouldRate) {
            activity.viewModel.isShowingDialog = false
            return
        }
        activity.viewModel.rateHelper.markRateShown()
        activity.viewModel.isShowingDialog = true
        val rateDismissListener = RateDismissListener(activity)
        try {
            val rateDialog = AskRateDialog(activity, RateContentView(activity, rateDismissListener))
            rateDialog.setup()
            rateDialog.show()
            ColorResolver.lastDialogPage = "ChatActivity"
            ColorResolver.isRateAskShown = true
        } catch (e: Exception) {
            Logger.report("rateaskshow", e)
        }
    }
}

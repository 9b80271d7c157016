/*
 * Handles the options dialog choices. Watching an ad registers a fresh UnlockVideoListener2
 * carrying canUnlock on the shared UnlockRewardAd and then starts loading. Purchase dismisses the
 * options dialog and starts IapActivity with 11 and 2, and dismissal clears hasDialogShowing.
 */
package app.chat.handlers

import app.ads2.UnlockRewardAd
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import dialog.OptionsDialog
import util.Logger

internal class UnlockVideoListener(private val activity: ChatActivity) : OptionsDialog.OptionsDialogListener {
    override fun onWatchAdClick(canUnlock: Boolean) {
        // Clearing first leaves the new listener as the only one that receives this load's result.
        UnlockRewardAd.getInstance(activity).clearListeners()
        UnlockRewardAd.getInstance(activity)
            .addListener(UnlockVideoListener2(activity, activity, canUnlock))
        Logger.logMessage("#chat_ad UnlockVideoHelper load")
        UnlockRewardAd.getInstance(activity).loadAd(activity)
    }

    override fun onPurchaseClick() {
        val upgradeDialog = activity.optionsDialog
        upgradeDialog?.dismiss()
        IapActivity.IapLauncher.start(activity, 11, 2)
    }

    override fun onDismiss() {
        activity.viewModel.hasDialogShowing = false
    }
}

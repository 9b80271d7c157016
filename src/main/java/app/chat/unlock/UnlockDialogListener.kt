/*
 * Handles the unlock options dialog's buttons. Watching an ad wires a new RewardAdCallback to the
 * shared UnlockRewardAd and starts a load, and purchasing opens the in-app purchase screen.
 */
package app.chat.unlock

import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import app.ads2.UnlockRewardAd
import dialog.OptionsDialog
import util.Logger

class UnlockDialogListener(private val activity: SuggestionActivity) : OptionsDialog.OptionsDialogListener {
    override fun onDismiss() {
        activity.viewModel
    }

    override fun onWatchAdClick(isRewarded: Boolean) {
        activity.apply {
            // Clearing first leaves a single callback registered, so repeated clicks don't stack
            // handlers.
            UnlockRewardAd.getInstance(this).clearListeners()
            UnlockRewardAd.getInstance(this).addListener(RewardAdCallback(this, this, isRewarded))
            Logger.log("#chat_ad UnlockVideoHelper load")
            UnlockRewardAd.getInstance(this).loadAd(this)
        }
    }

    override fun onPurchaseClick() {
        IapActivity.IapLauncher.start(activity, 11, 2)
    }
}

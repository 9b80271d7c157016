/*
 * Handles the options dialog on the role page: purchase opens the purchase screen, watching an ad
 * loads a reward ad, and dismissal clears hasDialogShowing.
 */
package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.ads2.UnlockRewardAd
import util.Logger
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import dialog.OptionsDialog

class UnlockVideoCallback(private val activity: RoleActivity) : OptionsDialog.OptionsDialogListener {
    override fun onPurchaseClick() {
        IapActivity.IapLauncher.start(activity, 11, 2)
    }

    override fun onWatchAdClick(finalLimitNum: Boolean) {
        // Earlier listeners are cleared first, so only this new UnlockVideoAdListener, which
        // receives finalLimitNum, reacts to the load.
        UnlockRewardAd.getInstance(activity).clearListeners()
        UnlockRewardAd.getInstance(activity).addListener(UnlockVideoAdListener(activity, activity, finalLimitNum))
        Logger.i("#chat_ad UnlockVideoHelper load")
        UnlockRewardAd.getInstance(activity).loadAd(activity)
    }

    override fun onDismiss() {
        activity.viewModel.hasDialogShowing = false
    }
}

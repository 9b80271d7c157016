/*
 * Reacts to reward video ad events for the role screen. A granted reward updates the dialog,
 * grants free messages, refreshes the free count and records the ad show, then decides whether the
 * dialog stays open. hasVipDialogShown holds that decision and gates the later callbacks, which
 * show a loaded ad (waiting for resume when the activity is in the background), hide the dialog's
 * loading state or report a load failure. Load failures and closes release the UnlockRewardAd
 * instance.
 */
package role.callbacks

import androidx.lifecycle.lifecycleScope
import app.ad.listeners.AdListener2
import app.ads2.UnlockRewardAd
import prefs.PrefsStore
import app.image.Analytics
import util.Logger
import com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2
import kotlinx.coroutines.delay
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

class UnlockVideoAdListener(
    private val activity: RoleActivity,
    private val hostActivity: RoleActivity,
    private val rewardFlag: Boolean,
) : AdListener2 {

    override fun onReward(rewarded: Boolean) {
        a_2.k("#chat_ad UnlockVideoHelper onRewarded ：", rewarded)
        // Unrewarded callbacks leave counts and the dialog untouched.
        if (!rewarded) return
        activity.roleDialog?.applyReward(rewardFlag)
        val model = activity.viewModel
        val result = model.userDataRepo.grantRewardFreeMessages(rewardFlag)
        // Only a positive grant posts rewardTimesEvent, while the free count state is refreshed
        // either way.
        if (result > 0) {
            model.rewardTimesEvent.postValue(result)
        }
        model.freeCountState.value = model.userDataRepo.getFreeMessageCount()
        activity.viewModel.userDataRepo.incrementRewardAdShowCount()

        // The dialog stays open while its flag is set and the stored count is below 2
        val dialog = activity.roleDialog
        var dismissed = true
        // With no dialog, dismissed stays true and hasVipDialogShown becomes false. For example,
        // with the flag set, a stored count of 1 keeps the dialog open and a count of 2 dismisses
        // it.
        if (dialog != null && !(dialog.stayOpenAfterReward && PrefsStore.getInstance(dialog.hostContext).getInt(0, "pi_w2awc") < 2)) {
            dialog.dismiss()
        } else {
            dismissed = false
        }
        activity.hasVipDialogShown = !dismissed
    }

    override fun onClick() {
    }

    override fun onLoaded() {
        if (activity.hasVipDialogShown) {
            if (activity.isForeground) {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded show")
                UnlockRewardAd.getInstance(hostActivity).show(hostActivity)
            } else {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground")
                // launchWhenResumed defers the block until the activity is resumed, then waits 500
                // ms and hides the loading state before showing, and any exception is logged
                // rather than thrown.
                activity.lifecycleScope.launchWhenResumed {
                    try {
                        Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground. delay 0.5s to show ad when back")
                        delay(500L)
                        activity.roleDialog?.hideLoading()
                        UnlockRewardAd.getInstance(hostActivity).show(hostActivity)
                    } catch (e: Exception) {
                        Analytics.logError("", e)
                    }
                }
            }
        } else {
            Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but oad Reward Ad Dialog close, don't show")
        }
    }

    override fun onLoadFailed() {
        if (activity.hasVipDialogShown) {
            activity.roleDialog?.showLoadFailed()
        }
        Logger.log("#chat_ad UnlockVideoHelper onAdLoadFailed destroy")
        // The release runs whether or not the dialog is showing.
        UnlockRewardAd.getInstance(activity).releaseAd(activity)
    }

    override fun onShowResult(isSuccess: Boolean) {
        if (activity.hasVipDialogShown) {
            activity.roleDialog?.hideLoading()
        }
        a_2.k("#chat_ad UnlockVideoHelper onAdShow: isSuccess = ", isSuccess)
    }

    override fun onClosed(isRewarded: Boolean) {
        if (activity.hasVipDialogShown) {
            activity.roleDialog?.hideLoading()
        }
        a_2.k("#chat_ad UnlockVideoHelper onAdClose destroy: isRewarded = ", isRewarded)
        UnlockRewardAd.getInstance(hostActivity).releaseAd(hostActivity)
    }

    override fun onImpression() {
    }

}

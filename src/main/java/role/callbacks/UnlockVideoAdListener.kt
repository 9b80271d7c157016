package role.callbacks

import androidx.lifecycle.lifecycleScope
import app.ads.AdListener2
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

    override fun onRewarded(rewarded: Boolean) {
        a_2.k("#chat_ad UnlockVideoHelper onRewarded ：", rewarded)
        if (!rewarded) return
        activity.rewardAdDialog?.onRewarded(rewardFlag)
        val model = activity.viewModel()
        val result = model.chatSession.grantRewardFreeMessages(rewardFlag)
        if (result > 0) {
            model.rewardedMessages.j(result)
        }
        model.freeMessageCount.i(model.chatSession.getFreeMessageCount())
        activity.viewModel().chatSession.syncState()

        // The dialog stays open while its flag is set and the stored count is below 2
        val dialog = activity.rewardAdDialog
        var dismissed = true
        if (dialog != null && !(dialog.checkWatchCount && PrefsStore.provider.getInstance(dialog.hostContext).getInt(0, "pi_w2awc") < 2)) {
            dialog.dismiss()
        } else {
            dismissed = false
        }
        activity.rewardDialogOpen = !dismissed
    }

    override fun onAdClick() {
    }

    override fun onAdLoaded() {
        if (activity.rewardDialogOpen) {
            if (activity.isForeground) {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded show")
                UnlockRewardAd.factory.getInstance(hostActivity).show(hostActivity)
            } else {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground")
                activity.lifecycleScope.launchWhenResumed {
                    try {
                        Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground. delay 0.5s to show ad when back")
                        delay(500L)
                        activity.rewardAdDialog?.hideLoading()
                        UnlockRewardAd.factory.getInstance(hostActivity).show(hostActivity)
                    } catch (e: Exception) {
                        Analytics.logError("", e)
                    }
                }
            }
        } else {
            Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but oad Reward Ad Dialog close, don't show")
        }
    }

    override fun onAdLoadFailed() {
        if (activity.rewardDialogOpen) {
            activity.rewardAdDialog?.showLoadFailed()
        }
        Logger.log("#chat_ad UnlockVideoHelper onAdLoadFailed destroy")
        UnlockRewardAd.factory.getInstance(activity).releaseAd(activity)
    }

    override fun onAdShow(isSuccess: Boolean) {
        if (activity.rewardDialogOpen) {
            activity.rewardAdDialog?.hideLoading()
        }
        a_2.k("#chat_ad UnlockVideoHelper onAdShow: isSuccess = ", isSuccess)
    }

    override fun onAdClose(isRewarded: Boolean) {
        if (activity.rewardDialogOpen) {
            activity.rewardAdDialog?.hideLoading()
        }
        a_2.k("#chat_ad UnlockVideoHelper onAdClose destroy: isRewarded = ", isRewarded)
        UnlockRewardAd.factory.getInstance(hostActivity).releaseAd(hostActivity)
    }

    override fun onAdComplete() {
    }

}

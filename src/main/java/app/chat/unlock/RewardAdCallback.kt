/*
 * Handles the reward ad's events for the unlock flow of SuggestionActivity: it shows a newly
 * loaded ad, hides the unlock dialog's loading state, grants free messages when a reward arrives,
 * and releases the ad after a failed load or a close. The load, show and close handlers touch the
 * dialog only while the activity's dialogShown flag is set, and onReward is where that flag is
 * rewritten. UnlockDialogListener clears the ad's listeners and adds a new instance before each
 * loadAd, so each instance serves one load.
 */
package app.chat.unlock

import androidx.lifecycle.lifecycleScope
import android.app.Activity
import app.image.Analytics
import util.Logger
import app.ads2.UnlockRewardAd
import app.ad.listeners.AdListener2
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import prefs.PrefsStore.PrefsStoreHolder
import kotlinx.coroutines.delay

class RewardAdCallback(private val activity: SuggestionActivity, private val hostActivity: SuggestionActivity, private val showAfterReward: Boolean)
    : AdListener2 {

    override fun onLoadFailed() {
        if (activity.dialogShown) {
            activity.dialog?.showLoadFailed()
        }

        Logger.log("#chat_ad UnlockVideoHelper onAdLoadFailed destroy")

        UnlockRewardAd.getInstance(hostActivity as Activity).releaseAd(hostActivity)
    }


    override fun onLoaded() {
        activity.apply {
            if (dialogShown) {
                if (isInForeground) {
                    Logger.log("#chat_ad UnlockVideoHelper onAdLoaded show")
                    UnlockRewardAd.getInstance(hostActivity as Activity).show(hostActivity)
                } else {
                    Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground")
                    // launchWhenResumed holds the block until the activity is resumed. After 500
                    // ms the loading state is hidden and the ad is shown, and any exception is
                    // sent to Analytics.logError.
                    lifecycleScope.launchWhenResumed {
                        try {
                            Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground. delay 0.5s to show ad when back")
                            delay(500)
                            activity.dialog?.hideLoading()
                            UnlockRewardAd.getInstance(hostActivity as Activity).show(hostActivity)
                        } catch (e: java.lang.Exception) {
                            Analytics.logError("", e)
                        }
                    }
                }
            } else {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but oad Reward Ad Dialog close, don't show")
            }
        }
    }


    override fun onClick() {

    }


    override fun onShowResult(isShow: Boolean) {
        if (activity.dialogShown) {
            activity.dialog?.hideLoading()
        }

        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("#chat_ad UnlockVideoHelper onAdShow: isSuccess = ", isShow)
    }


    override fun onClosed(isRewarded: Boolean) {
        if (activity.dialogShown) {
            activity.dialog?.hideLoading()
        }
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("#chat_ad UnlockVideoHelper onAdClose destroy: isRewarded = ", isRewarded)
        // The ad is released after every close, whether or not a reward was given.
        UnlockRewardAd.getInstance(hostActivity as Activity).releaseAd(hostActivity)
    }

    override fun onReward(isRewarded: Boolean) {
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("#chat_ad UnlockVideoHelper onRewarded ：", isRewarded)
        activity.apply {
            if (isRewarded) {
                dialog?.applyReward(showAfterReward)
                // Only a positive grant reaches eventLiveData, which is set synchronously through
                // value. The updated free-message count goes out through postValue.
                var reward = viewModel.userDataRepo.grantRewardFreeMessages(showAfterReward)

                if (reward > 0) {
                    viewModel.eventLiveData.value = reward
                }
                viewModel.vipStatusLive.postValue(viewModel.userDataRepo.getFreeMessageCount())
                viewModel.userDataRepo.incrementRewardAdShowCount()

                // The dialog stays open only while its flag is set and the stored count is below 2
                val dismissed = dialog?.let {
                    if (!it.stayOpenAfterReward) {
                        return@let true
                    }
                    PrefsStoreHolder.get(it.hostContext).getInt(0, "pi_w2awc") >= 2
                } == true
                if (dismissed) {
                    dialog?.dismiss()
                }
                // Example: with stayOpenAfterReward true and a stored count of 1, dismissed is
                // false, so the dialog stays and dialogShown remains true. With no dialog the let
                // yields null, null == true is false, and dialogShown becomes true.
                dialogShown = !dismissed
            }
        }
    }

    override fun onImpression() {
    }
}

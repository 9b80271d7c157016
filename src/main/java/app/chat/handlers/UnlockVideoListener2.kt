/*
 * Handles rewarded-ad events for the chat screen's unlock flow. On a reward it grants free
 * messages through userDataRepo and publishes the grant and the new free count to view model
 * LiveData. It also counts the ad show and applies the reward to the options dialog. It then
 * records whether the dialog stayed open in rewardDialogOpen. The load, show and close callbacks
 * touch the dialog only while rewardDialogOpen is true. Load failure and close release the shared
 * UnlockRewardAd instance. An ad that loads while the activity is in the background is shown only
 * after the activity resumes.
 */
package app.chat.handlers

import androidx.lifecycle.lifecycleScope
import app.ad.listeners.AdListener2
import android.app.Activity
import app.ads2.UnlockRewardAd
import app.image.Analytics
import util.Logger
import kotlinx.coroutines.delay
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import prefs.PrefsStore

class UnlockVideoListener2(
    private val chatActivity: ChatActivity,
    private val activity: Activity,
    private val unlockFlag: Boolean
) : AdListener2 {
    override fun onReward(isRewarded: Boolean) {
        Logger.log("#chat_ad UnlockVideoHelper onRewarded ：$isRewarded")
        if (isRewarded) {

            val viewModel = chatActivity.viewModel
            val usageState = viewModel.userDataRepo
            // granted is how many free messages were added. Only a positive grant is published to
            // rewardResult.
            val granted = usageState.grantRewardFreeMessages(unlockFlag)
            if (granted > 0) {
                viewModel.rewardResult.value = granted
            }
            // update free message count
            viewModel.countLiveData.value = usageState.getFreeMessageCount()
            // The show count is incremented on every reward, including when granted is 0.
            chatActivity.viewModel.userDataRepo.incrementRewardAdShowCount()
            chatActivity.optionsDialog?.applyReward(unlockFlag)
            // update ui: the dialog stays open while stayOpenAfterReward is set and the stored count is below 2
            val dialog = chatActivity.optionsDialog
            // Example: stayOpenAfterReward true with a stored value of 1 keeps the dialog open,
            // while a stored value of 2 dismisses it. A null dialog also counts as not dismissed.
            val dismissed = if (dialog != null &&
                !(dialog.stayOpenAfterReward && PrefsStore.getInstance(dialog.hostContext).getInt(0, "pi_w2awc") < 2)
            ) {
                dialog.dismiss()
                true
            } else {
                false
            }
            // False here means later load callbacks neither show the ad nor touch the dialog.
            chatActivity.rewardDialogOpen = !dismissed
        }
    }

    override fun onLoadStart() {

    }

    override fun onLoaded() {
        // When the dialog is closed, the loaded ad is not shown here.
        if (chatActivity.rewardDialogOpen) {
            if (chatActivity.isInForeground) {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded show")
                UnlockRewardAd.getInstance(activity).show(activity)
            } else {
                Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground")
                // once resumed, wait 500 ms before showing the ad
                chatActivity.lifecycleScope.launchWhenResumed {
                    // An exception from hideLoading or show is logged through Analytics instead of
                    // escaping the coroutine.
                    try {
                        Logger.log("#chat_ad UnlockVideoHelper onAdLoaded , but app is not in foreground. delay 0.5s to show ad when back")
                        delay(500)
                        // Only this delayed path hides the dialog's loading state before showing.
                        // The immediate path leaves it to onShowResult.
                        chatActivity.optionsDialog?.hideLoading()
                        UnlockRewardAd.getInstance(activity).show(activity)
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
        if (chatActivity.rewardDialogOpen) {
            chatActivity.optionsDialog?.showLoadFailed()
        }
        Logger.log("#chat_ad UnlockVideoHelper onAdLoadFailed destroy")
        // The ad is released whether or not the dialog is open.
        UnlockRewardAd.getInstance(activity).releaseAd(activity)
    }

    override fun onShowResult(adShowedSuccessfully: Boolean) {
        if (chatActivity.rewardDialogOpen) {
            chatActivity.optionsDialog?.hideLoading()
        }
        Logger.log("#chat_ad UnlockVideoHelper onAdShow: isSuccess = $adShowedSuccessfully")
    }

    override fun onClosed(isRewarded: Boolean) {
        if (chatActivity.rewardDialogOpen) {
            chatActivity.optionsDialog?.hideLoading()
        }
        Logger.log("#chat_ad UnlockVideoHelper onAdClose destroy: isRewarded = $isRewarded")
        // As after a failed load, the ad is released regardless of rewardDialogOpen.
        UnlockRewardAd.getInstance(activity).releaseAd(activity)
    }

    override fun onClick() {

    }


}

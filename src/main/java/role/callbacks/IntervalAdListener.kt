/*
 * Follows the role page's interstitial ad. It logs load progress and marks the activity while a
 * skippable ad shows. On close it detaches itself and shows a native ad that was held back
 * meanwhile.
 */
package role.callbacks

import app.ads2.ChatFullAd
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import util.Logger
import adcallback.AdListenerAdapter

class IntervalAdListener(private val activity: RoleActivity) : AdListenerAdapter() {
    override fun onLoadStart() {
        Logger.i("#chat_ad Role Interval Ad Start Load")
    }

    override fun onLoaded() {
        Logger.i("#chat_ad Role Interval Ad Load Success")
    }

    override fun onLoadFailed() {
        Logger.i("#chat_ad Role Interval Ad Load Failed")
    }

    override fun onShowResult(isSkippable: Boolean) {
        if (isSkippable) activity.isShowingInterAd = true
    }

    override fun onClosed(hasReward: Boolean) {
        Logger.i("#chat_ad Role Interval Ad Close")
        ChatFullAd.getInstance(activity).removeListener(this)
        activity.isShowingInterAd = false
        // NativeAdListener sets pendingNativeAdShow when a native ad loads while this ad is
        // showing; this listener does not reset it.
        if (activity.pendingNativeAdShow) {
            activity.viewModel.showNativeAd()
        }
    }
}

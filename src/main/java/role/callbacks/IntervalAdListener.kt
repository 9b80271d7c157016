package role.callbacks

import app.ads2.ChatFullAd
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import util.Logger
import app.ads.AdListenerAdapter

class IntervalAdListener(private val activity: RoleActivity) : AdListenerAdapter() {
    override fun onStartLoad() {
        Logger.i("#chat_ad Role Interval Ad Start Load")
    }

    override fun onLoadSuccess() {
        Logger.i("#chat_ad Role Interval Ad Load Success")
    }

    override fun onLoadFailed() {
        Logger.i("#chat_ad Role Interval Ad Load Failed")
    }

    override fun onShow(isSkippable: Boolean) {
        if (isSkippable) activity.isShowingInterAd = true
    }

    override fun onClose(hasReward: Boolean) {
        Logger.i("#chat_ad Role Interval Ad Close")
        ChatFullAd.getInstance(activity).removeListener(this)
        activity.isShowingInterAd = false
        if (activity.pendingNativeAdShow) {
            activity.viewModel.showNativeAd()
        }
    }
}

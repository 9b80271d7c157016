package app.chat.handlers

import adlistener.AdListenerAdapter
import app.ads2.ChatFullAd
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import util.Logger

internal class RoleIntervalAdListener(private val activity: ChatActivity) : AdListenerAdapter() {
    override fun onAdLoaded() {
        Logger.logMessage("#chat_ad Role Interval Ad Load Success")
    }

    override fun onAdLoadFailed() {
        Logger.logMessage("#chat_ad Role Interval Ad Load Failed")
    }

    override fun onAdStartLoad() {
        Logger.logMessage("#chat_ad Role Interval Ad Start Load")
    }

    override fun onAdShown(shown: Boolean) {
        if (shown) {
            activity.isShowingInterAd = true
        }
    }

    override fun onAdClosed(closed: Boolean) {
        Logger.logMessage("#chat_ad Role Interval Ad Close")
        ChatFullAd.getInstance(activity).removeListener(this)
        activity.isShowingInterAd = false
        if (activity.hasPendingNativeAd) {
            activity.viewModel.showNativeAd()
        }
    }
}

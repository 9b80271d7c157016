/*
 * Watches the roles interstitial ad, logging its load events and recording on the activity whether
 * it is on screen. On close it unregisters itself from ChatFullAd and clears isShowingInterAd. It
 * then shows the native ad if RoleNativeAdListener deferred one while the interstitial was up.
 */
package app.chat.handlers

import adcallback.AdListenerAdapter
import app.ads2.ChatFullAd
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import util.Logger

internal class RoleIntervalAdListener(private val activity: ChatActivity) : AdListenerAdapter() {
    override fun onLoaded() {
        Logger.logMessage("#chat_ad Role Interval Ad Load Success")
    }

    override fun onLoadFailed() {
        Logger.logMessage("#chat_ad Role Interval Ad Load Failed")
    }

    override fun onLoadStart() {
        Logger.logMessage("#chat_ad Role Interval Ad Start Load")
    }

    override fun onShowResult(shown: Boolean) {
        if (shown) {
            // A failed show leaves the flag unchanged, so only an actual display blocks native
            // ads.
            activity.isShowingInterAd = true
        }
    }

    override fun onClosed(closed: Boolean) {
        Logger.logMessage("#chat_ad Role Interval Ad Close")
        ChatFullAd.getInstance(activity).removeListener(this)
        activity.isShowingInterAd = false
        if (activity.hasPendingNativeAd) {
            activity.viewModel.showNativeAd()
        }
    }
}

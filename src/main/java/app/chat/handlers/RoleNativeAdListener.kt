/*
 * Handles native ad loads for roles. On success it shows the native ad at once unless an
 * interstitial is on screen; in that case it sets hasPendingNativeAd so that
 * RoleIntervalAdListener shows the ad on close.
 */
package app.chat.handlers

import adcallback.AdListenerAdapter
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class RoleNativeAdListener(private val activity: ChatActivity) : AdListenerAdapter() {
    override fun onLoaded() {
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k(
            "#chat_ad Role Native Ad Load Success isShowingInterAd = ",
            activity.isShowingInterAd
        )
        if (!activity.isShowingInterAd) {
            activity.viewModel.showNativeAd()
        } else {
            activity.hasPendingNativeAd = true
        }
    }

    override fun onLoadFailed() {
        // A value of -1 means no ad slot is recorded, so the loading item is removed only once and
        // adIndex is reset to -1.
        if (activity.viewModel.adIndex != -1) {
            activity.chatAdapter?.removeLoadingItem()
            activity.viewModel.adIndex = -1
        }
    }
}

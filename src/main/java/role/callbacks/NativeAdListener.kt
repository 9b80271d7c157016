/*
 * Shows the role page's native ad as soon as it loads, or defers it by setting pendingNativeAdShow
 * while an interstitial is on screen.
 */
package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import adcallback.AdListenerAdapter
import util.Logger

class NativeAdListener(private val activity: RoleActivity) : AdListenerAdapter() {
    override fun onLoaded() {
        Logger.i("#chat_ad Role Native Ad Load Success isShowingInterAd = ${activity.isShowingInterAd}")
        if (activity.isShowingInterAd.not()) {
            activity.viewModel.showNativeAd()
        } else {
            activity.pendingNativeAdShow = true
        }
    }

    override fun onLoadFailed() {
        // On failure, the loading row is removed only when nativeAdIndex holds a value other than
        // -1.
        if (activity.viewModel.nativeAdIndex != -1) {
            activity.chatAdapter?.removeLoadingItem()
        }
    }
}

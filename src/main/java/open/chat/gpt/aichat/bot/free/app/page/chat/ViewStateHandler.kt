/*
 * Reacts to view-model UI states. A scroll request moves the ad banner to the given row when ads
 * are enabled, otherwise it refreshes the ad row, and then it scrolls to the bottom. An empty
 * state shows, defers or loads the native banner ad.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import app.ads2.ChatNativeBannerAd
import app.chat.handlers.RoleNativeAdListener
import kotlin.jvm.internal.Lambda

class ViewStateHandler(
    private val activity: ChatActivity
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(event: Any?) {
        // The cast throws for any event that is not a UiState, null included.
        val uiEvent = event as ChatViewModel.UiState
        if (uiEvent is ChatViewModel.UiState.ScrollToPosition) {
            if(activity.viewModel.isAdEnabled()) {
                activity.chatAdapter?.adBannerPosition = uiEvent.index
                activity.chatAdapter?.refreshNeighbors(uiEvent.index)
            } else {
                if (activity.chatAdapter != null) {
                    val adIndex = activity.viewModel.adIndex
                    // A negative adIndex means there is no ad row, so no item is refreshed.
                    if(adIndex >= 0) {
                        // The payload is passed with the change so the adapter can rebind just
                        // part of that row.
                        activity.chatAdapter?.notifyItemChanged(adIndex, "c_adb")
                    }
                }
            }
            activity.scrollToBottom(false)
        } else if(uiEvent is ChatViewModel.UiState.Empty) {
            activity.adListenerRegistered = true
            val hasNativeAd = ChatNativeBannerAd.getInstance(activity).canShow(activity)
            if (hasNativeAd) {
                // While an interval ad is showing, the native ad is only marked as pending through
                // hasPendingNativeAd.
                if (!activity.isIntervalAdShown) {
                    activity.viewModel.showNativeAd()
                } else {
                    activity.hasPendingNativeAd = true
                }
            } else {
                // When no ad can be shown, a load starts and a new listener is added. Each pass
                // through this branch adds another listener.
                ChatNativeBannerAd.getInstance(activity).loadAd(activity)
                ChatNativeBannerAd.getInstance(activity).addListener(RoleNativeAdListener(activity))
            }
        }
    }
}

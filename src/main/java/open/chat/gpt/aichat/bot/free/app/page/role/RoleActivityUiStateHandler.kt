/*
 * Applies RoleViewModel UI states to the activity. AdPosition either moves the adapter's banner
 * slot and refreshes around it, or, when ad adjustment is off, re-binds the item at the view
 * model's native ad index; either way the list then scrolls to the bottom. LoadNativeAd marks that
 * an ad is needed, then shows it, defers it, or starts loading it.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import app.ads2.ChatNativeBannerAd
import role.callbacks.NativeAdListener

class RoleActivityUiStateHandler(
    private val activity: RoleActivity):
 (RoleViewModel.UiState) -> Unit {
    override operator fun invoke(uiState: RoleViewModel.UiState) {
        if (uiState is RoleViewModel.UiState.AdPosition) {
            if (this.activity.viewModel.isAdjustAdEnabled()) {
                val adapter = this.activity.chatAdapter
                if (adapter != null) {
                    adapter.adBannerPos = uiState.position
                }
                if (adapter != null) {
                    adapter.refreshAroundPosition(uiState.position)
                }
            } else {
                val adapter = this.activity.chatAdapter
                if (adapter != null) {
                    uiState.position
                }
                if (adapter != null) {
                    val position: Int = this.activity.viewModel.nativeAdIndex
                    // A negative index means no native ad item is in the list, so nothing is
                    // re-bound.
                    if (position >= 0) {
                        // The "c_adb" payload makes RecyclerView do a partial re-bind of that one
                        // item instead of a full rebind.
                        adapter.notifyItemChanged(position, "c_adb")
                    }
                }
            }
            this.activity.scrollToBottom()
        } else if (uiState == RoleViewModel.UiState.LoadNativeAd) {
            this.activity.needLoadNativeAd = true
            if (ChatNativeBannerAd.Companion.getInstance(this.activity).canShow(this.activity)) {
                // While an interval ad is pending, the show is only recorded in
                // pendingNativeAdShow instead of being run now.
                if (!this.activity.isIntervalAdPending) {
                    this.activity.viewModel.showNativeAd()
                } else {
                    this.activity.pendingNativeAdShow = true
                }
            } else {
                // No ad can be shown yet, so a load is started and a listener bound to this
                // activity is added.
                ChatNativeBannerAd.Companion.getInstance(this.activity)
                        .loadAd(this.activity)
                ChatNativeBannerAd.Companion.getInstance(this.activity)
                        .addListener(NativeAdListener(this.activity))
            }
        }
    }
}

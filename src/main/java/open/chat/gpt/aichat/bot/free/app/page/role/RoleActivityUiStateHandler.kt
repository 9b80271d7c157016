package open.chat.gpt.aichat.bot.free.app.page.role

import app.ads2.ChatNativeBannerAd
import role.callbacks.NativeAdListener

class RoleActivityUiStateHandler(
    private val activity: RoleActivity):
 (RoleViewModel.UiState) -> Unit {
    override operator fun invoke(uiState: RoleViewModel.UiState) {
        if (uiState is RoleViewModel.UiState.AdPosition) {
            if (this.activity.viewModel.shouldShowAd()) {
                val adapter = this.activity.adapter
                if (adapter != null) {
                    adapter.adBannerPos = uiState.position
                }
                if (adapter != null) {
                    adapter.refreshAroundPosition(uiState.position)
                }
            } else {
                val adapter = this.activity.adapter
                if (adapter != null) {
                    uiState.position
                }
                if (adapter != null) {
                    val position: Int = this.activity.viewModel.refreshPosition
                    if (position >= 0) {
                        adapter.notifyItemChanged(position, "c_adb")
                    }
                }
            }
            this.activity.refreshUi()
        } else if (uiState == RoleViewModel.UiState.LoadNativeAd) {
            this.activity.needLoadNativeAd = true
            if (ChatNativeBannerAd.Companion.getInstance(this.activity).canShow(this.activity)) {
                if (!this.activity.isPaused) {
                    this.activity.viewModel.loadNativeAd()
                } else {
                    this.activity.pendingShowAd = true
                }
            } else {
                ChatNativeBannerAd.Companion.getInstance(this.activity)
                        .loadAd(this.activity)
                ChatNativeBannerAd.Companion.getInstance(this.activity)
                        .addListener(NativeAdListener(this.activity))
            }
        }
    }
}

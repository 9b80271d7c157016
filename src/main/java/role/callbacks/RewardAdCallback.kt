package role.callbacks

import app.ads.AdListenerAdapter
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

class RewardAdCallback(
    private val viewModel: RoleViewModel,
    private val onResult: (Boolean) -> Unit
) : AdListenerAdapter() {

    override fun onSuccess() {
        viewModel.isAdLoaded = true
        onResult(true)
    }

    override fun onFailure() {
        viewModel.isAdLoaded = true
        onResult(false)
    }

}

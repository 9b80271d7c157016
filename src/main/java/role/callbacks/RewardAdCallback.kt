/*
 * Forwards a reward ad's load outcome to the supplied callback, true when loaded and false when
 * failed, and either outcome sets the view model's isAdLoaded to true.
 */
package role.callbacks

import adcallback.AdListenerAdapter
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

class RewardAdCallback(
    private val viewModel: RoleViewModel,
    private val onResult: (Boolean) -> Unit
) : AdListenerAdapter() {

    override fun onLoaded() {
        viewModel.isAdLoaded = true
        onResult(true)
    }

    override fun onLoadFailed() {
        viewModel.isAdLoaded = true
        onResult(false)
    }

}

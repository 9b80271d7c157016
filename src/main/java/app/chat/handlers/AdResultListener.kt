/*
 * Passes an ad load result to a Boolean callback: true when the ad loads and false when loading
 * fails. In both cases it also sets the view model's adFinished flag.
 */
package app.chat.handlers

import app.ad.listeners.AdListener2
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class AdResultListener(
    private val resultCallback: (Boolean) -> Unit,
    private val viewModel: ChatViewModel
) : AdListener2 {
    override fun onLoaded() {
        viewModel.adFinished = true
        resultCallback.invoke(true)
    }

    override fun onLoadFailed() {
        resultCallback.invoke(false)
        viewModel.adFinished = true
    }
}

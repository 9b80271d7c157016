package app.chat.handlers

import ads.AdListenerAdapter
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class AdResultListener(
    private val resultCallback: (Boolean) -> Unit,
    private val viewModel: ChatViewModel
) : AdListenerAdapter() {
    override fun onSuccess() {
        viewModel.adFinished = true
        resultCallback.invoke(true)
    }

    override fun onFailure() {
        resultCallback.invoke(false)
        viewModel.adFinished = true
    }
}

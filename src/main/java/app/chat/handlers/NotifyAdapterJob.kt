package app.chat.handlers

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

internal class NotifyAdapterJob(private val model: ChatViewModel) {
    fun run() {
        model.listEvent.i(6)
    }
}

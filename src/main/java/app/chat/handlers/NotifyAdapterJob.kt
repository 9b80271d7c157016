/*
 * Job that, when run, sets the view model's quotaCount to 6 on the calling thread.
 */
package app.chat.handlers

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

internal class NotifyAdapterJob(private val model: ChatViewModel) {
    fun run() {
        model.quotaCount.value = 6
    }
}

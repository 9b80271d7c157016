/*
 * Suspends for 2000 ms without blocking the thread, then re-asks the text for the question message
 * through ChatViewModel.reAskInternal.
 */
package app.chat.handlers

import app.message.cache.MessageEntity
import kotlinx.coroutines.delay
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class ReAskPresetCoroutine(
    private val viewModel: ChatViewModel,
    private val text: String,
    private val question: MessageEntity,
) {
    suspend fun run() {
        delay(2000)
        ChatViewModel.reAskInternal(viewModel, text, null, question)
    }
}

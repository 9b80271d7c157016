/*
 * Sends a preset question's text to the chat backend through ChatRequestSender and hands the reply
 * to the view model's ResponseCallback for the given answer entity. Errors are forwarded at once.
 * A successful reply is held back until at least 2000 ms have passed since startTime, so the
 * answer never appears sooner than that.
 */
package app.chat.handlers

import callback.ImageResultCallback
import app.message.cache.MessageEntity
import fg.ChatRequestSender
import kotlinx.coroutines.delay
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import kotlin.math.abs

class AskPresetCoroutine(
    private val viewModel: ChatViewModel,
    private val question: MessageEntity,
    private val startTime: Long,
    private val answer: MessageEntity
) {
    fun run() {
        val application = viewModel.application
        val usage = viewModel.userDataRepo
        val uid = usage.getOrCreateUuid()
        // middle digits of the entity type
        val messageType = question.type / 10 % 1000
        ChatRequestSender.send(
            application,
            uid,
            viewModel.buildChatKey(viewModel.sessionId),
            question.text,
            messageType,
            null,
            object : ImageResultCallback {
                override fun onError(s: String, e: Exception?) {
                    viewModel.ResponseCallback(answer).onError(s, e)
                }

                override fun onSuccess(status_code: Int, answer: String) {
                    val passed = abs(System.currentTimeMillis() - startTime)
                    // Early reply example: with passed = 700 the delay is 1300 ms, so delivery
                    // happens 2000 ms after startTime.
                    if (passed < 2000) {
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            delay(2000 - passed)
                            // The qualifier is needed because the String parameter named answer
                            // shadows the MessageEntity field.
                            viewModel.ResponseCallback(this@AskPresetCoroutine.answer).onSuccess(status_code, answer)
                        }
                    } else {
                        viewModel.ResponseCallback(this@AskPresetCoroutine.answer).onSuccess(status_code, answer)
                    }
                }
            }
        )
    }
}

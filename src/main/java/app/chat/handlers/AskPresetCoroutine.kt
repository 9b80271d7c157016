package app.chat.handlers

import android.app.Application
import androidx.lifecycle.viewModelScope
import api.AnswerRequester
import callback.ImageResultCallback
import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import kotlin.math.abs

class AskPresetCoroutine(
    private val viewModel: ChatViewModel,
    private val question: MessageEntity,
    private val startTime: Long
) {
    fun run() {
        val application = viewModel.getApplication<Application>()
        val usage = viewModel.usageState
        val uid = usage.getOrCreateUuid()
        val presetQuestion = viewModel.buildPrompt(viewModel.presetQuestion)
        // middle digits of the entity type
        val messageType = question.type / 10 % 1000
        AnswerRequester.request(
            application,
            uid,
            presetQuestion,
            null,
            messageType,
            usage.getAnswerList(),
            object : ImageResultCallback {
                override fun onError(s: String, e: Exception?) {
                    viewModel.showAnswer(null)
                }

                override fun onSuccess(status_code: Int, answer: String) {
                    val passed = abs(System.currentTimeMillis() - startTime)
                    if (passed < 2000) {
                        if (status_code != 0) {
                            ChatViewModel.showStatus(viewModel, status_code.toString())
                        }
                        val scope = viewModel.viewModelScope
                        scope.launch(Dispatchers.IO) {
                            delay(2000)
                            viewModel.showAnswer(answer)
                        }
                    } else {
                        if (status_code != 0) {
                            ChatViewModel.showStatus(viewModel, status_code.toString())
                        }
                        viewModel.showAnswer(answer)
                    }
                }
            }
        )
    }
}

/*
 * Resends a chat request for a preset message and routes the reply into
 * RoleViewModel.onRegenerateResult for the answer message, holding back fast successes so the
 * answer appears no sooner than two seconds after the chat began.
 */
package role.callbacks

import androidx.lifecycle.viewModelScope
import fg.ChatRequestSender
import callback.ImageResultCallback
import app.message.cache.MessageEntity
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

fun RoleViewModel.reAskPresetCoroutine(
    message: MessageEntity,
    chatBeginTimestamp: Long,
    answerMessage: MessageEntity
) {
    // The fifth argument keeps three digits of message.type above the last one, e.g. type 12345
    // gives 12345 / 10 = 1234, then 1234 % 1000 = 234.
    ChatRequestSender.send(
        applicationContext,
        userDataRepo.getOrCreateUuid(),
        buildChatSign(conversationId),
        null,
        message.type / 10 % 1000,
        userDataRepo.getAnswerList(),
        object : ImageResultCallback {

            override fun onError(msg: String, cause: Exception?) {
                RoleViewModel.onRegenerateResult(this@reAskPresetCoroutine, null, cause, answerMessage)
            }

            override fun onSuccess(code: Int, text: String) {
                val timeDiff = abs(System.currentTimeMillis() - chatBeginTimestamp)
                // A non-zero code is handled in both branches, but a reply within 2000 ms is
                // posted on Dispatchers.IO after the remaining time, e.g. 700 ms elapsed waits
                // 1300 ms more.
                if (timeDiff < 2000) {
                    if (code != 0) handleResultCode(code.toString())
                    viewModelScope
                        .launch(Dispatchers.IO) {
                            delay(2000 - timeDiff)
                            RoleViewModel.onRegenerateResult(this@reAskPresetCoroutine, text, null, answerMessage)
                        }
                } else {
                    if (code != 0) handleResultCode(code.toString())
                    RoleViewModel.onRegenerateResult(this@reAskPresetCoroutine, text, null, answerMessage)
                }
            }

        })
}

/*
 * Turns a callback-based chat request into a suspend call: request sends the question and resumes
 * with the answer text, or with the callback's error.
 */
package remote

import android.content.Context
import app.network.CommonParams
import callback.ImageResultCallback
import fg.ChatRequestSender
import common.resumeWithError
import common.resumeWithResult
import kotlinx.coroutines.suspendCancellableCoroutine
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools

/** DeepSeek R1 chat: the question goes to the chat question call under the chat key ("<uuid>_<session>"); returns the answer. */
class DeepSeekRepository(
    val context: Context,
    val httpClient: CommonParams
) {
    init {
        DebugTools.init(context)
    }

    suspend fun request(question: String, chatKey: String): String = suspendCancellableCoroutine { continuation ->
        ChatRequestSender.send(context, chatKey.substringBeforeLast('_'), chatKey, question, null, null, object : ImageResultCallback {
            override fun onSuccess(code: Int, answer: String) {
                resumeWithResult(answer, continuation)
            }

            override fun onError(msg: String, e: Exception?) {
                // A null exception is replaced by one built from the message.
                resumeWithError(continuation, e ?: Exception(msg))
            }
        })
    }
}

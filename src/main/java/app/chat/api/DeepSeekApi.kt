/*
 * Turns a callback-based chat request into a suspend call. request builds the question text and
 * sends it under the user's id, then resumes with the answer string or throws the reported error.
 */
package app.chat.api

import android.content.Context
import callback.ImageResultCallback
import common.resumeWithError
import common.resumeWithResult
import fg.ChatRequestSender
import kotlinx.coroutines.suspendCancellableCoroutine
import open.chat.gpt.aichat.bot.free.app.AppApplication

/** E-mail assistant: the prompt (with the assistant's config text before it) goes to the chat question call; returns the answer. */
class DeepSeekApi(val context: Context) {

    suspend fun request(model: Any?, config: String?, prompt: String): String = suspendCancellableCoroutine { continuation ->
        val uuid = (context.applicationContext as AppApplication).userDataRepo.getOrCreateUuid()
        // With config "Be brief" and prompt "Hi" the question is "Be brief\nHi"; a null or empty
        // config sends the prompt alone.
        val question = if (config.isNullOrEmpty()) prompt else "$config\n$prompt"
        // The request id joins the user id and the current millis, for example abc_123 for user id
        // abc.
        ChatRequestSender.send(context, uuid, "${uuid}_${System.currentTimeMillis()}", question, null, null, object : ImageResultCallback {
            override fun onSuccess(code: Int, answer: String) {
                resumeWithResult(answer, continuation)
            }

            override fun onError(msg: String, e: Exception?) {
                // When no exception is given, the message is wrapped in a plain Exception.
                resumeWithError(continuation, e ?: Exception(msg))
            }
        })
    }
}

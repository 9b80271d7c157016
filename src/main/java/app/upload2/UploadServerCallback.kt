/*
 * Resolves a suspended upload-to-server call with the conversation id from the reply, or with an
 * error.
 */
package app.upload2

import app.network.StringCallback
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import common.resumeWithError
import common.resumeWithResult

class UploadServerCallback(val continuation: CancellableContinuation<String>) : StringCallback {

    override fun onSuccess(response: String) {
        // Wrapping the whole parse means malformed JSON, or a missing code that makes getInt
        // throw, still resumes the continuation with that error instead of escaping onSuccess.
        runCatching {
            val json = JSONObject(response)
            val code = json.getInt("code")
            val data = json.optJSONObject("data")
            if (code == 200 && data != null) {
                val conversationId = data.optString("conversation_id")
                resumeWithResult(conversationId, continuation)
            } else {
                resumeWithError(continuation, Exception("s3 document to server failed, code: $code, reason: $response"))
            }
        }.onFailure {
            it.printStackTrace()
            resumeWithError(continuation, it)
        }
    }

    override fun onFailure(exception: Exception) {
        resumeWithError(continuation, exception)
    }
}

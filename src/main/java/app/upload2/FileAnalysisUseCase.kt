/*
 * Sends a file-analysis request and suspends the caller until the server replies with a
 * conversation id. analyzeFile builds the common params, encrypts a JSON body into the data field
 * and posts it. AnalysisCallback parses the reply and resumes the coroutine with the id or with an
 * error.
 */
package app.upload2

import android.content.Context
import app.network.ApiClient
import app.network.CommonParams
import app.network.StringCallback
import util.Logger
import crypto.AesGcmCrypto
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools
import org.json.JSONObject
import common.resumeWithError
import common.resumeWithResult

class FileAnalysisUseCase(
    val context: Context,
    val httpClient: CommonParams
) {
    val url = "https://api.assistant.example/api/v3/chat/file/analysis"
    init {
        DebugTools.init(context)
    }

    /**
     * @return conversationId
     */
    suspend fun analyzeFile(conversationId: String, fileIds: List<String>, content: String): String {
        return suspendCancellableCoroutine { cont ->
            val params = httpClient.buildCommonParams()
            val requestData = JSONObject().apply {
                put("conversation_id", conversationId)
                // Ids are joined with "|", so ["a", "b"] becomes "a|b" and an empty list sends an
                // empty string.
                put("file_id", fileIds.joinToString("|"))
                put("text", content)
            }
            // The plaintext body is logged here, before encryption.
            Logger.debug("okhttp", "\nrequest: $url\n requestData: $requestData")
            val ciphertext = AesGcmCrypto.encrypt(context, requestData.toString())
            params["data"] = ciphertext
            ApiClient.post(context, url, params, AnalysisCallback(cont))
        }
    }

    /**
     * Needs both code 200 and a data object; any other reply resumes with an exception that
     * carries the raw body.
     */
    class AnalysisCallback(val continuation: CancellableContinuation<String>) : StringCallback {
        override fun onSuccess(response: String) {
            val json = JSONObject(response)
            val code = json.optInt("code")
            val data = json.optJSONObject("data")
            if (code == 200 && data != null) {
                // Taken from the response, not from the argument; a missing key gives an empty
                // string.
                val conversationId = data.optString("conversation_id")
                resumeWithResult(conversationId, continuation)
            } else {
                resumeWithError(continuation, Exception("File analysis failed, code: $code, reason: $response"))
            }
        }

        override fun onFailure(exception: Exception) {
            resumeWithError(continuation, exception)
        }
    }

}

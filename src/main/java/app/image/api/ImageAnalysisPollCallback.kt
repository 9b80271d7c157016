/*
 * Parses the same analysis fields as ImageAnalysisCallback and resumes a waiting coroutine with an
 * ImageAnalysisResult. Here the whole parse is wrapped in try/catch. A body that is not valid
 * JSON, or any other throwable, therefore resumes the continuation with an error holding the
 * throwable and the raw body. Success requires code 200 and a "data" object; status text is mapped
 * through parseStatus.
 */
package app.image.api

import common.parseStatus
import common.resumeWithError
import common.resumeWithResult
import imagemodel.ImageAnalysisResult
import kotlinx.coroutines.CancellableContinuation
import app.network.StringCallback
import org.json.JSONObject

class ImageAnalysisPollCallback(private val callback: CancellableContinuation<ImageAnalysisResult>) : StringCallback {
    override fun onSuccess(responseBody: String) {
        try {
            val json = JSONObject(responseBody)
            val code = json.optInt("code")
            val data = json.optJSONObject("data")
            // A missing or non-numeric "code" reads as 0 through optInt, so it is treated as a
            // failure.
            if (code == 200 && data != null) {
                val conversationId = data.optString("conversation_id")
                val responseState = data.optString("status")
                val content = data.optString("content")
                val type = data.optString("type")

                // parseStatus turns the server's status text into the value stored in the result.
                val status = parseStatus(responseState)

                val imageAnalysisResult = ImageAnalysisResult(
                    content = content,
                    conversationId = conversationId,
                    type = type,
                    status = status
                )
                resumeWithResult(imageAnalysisResult, callback)
            } else {
                resumeWithError(callback, Exception("Image analysis failed, code: $code, reason: $responseBody"))
            }

        } catch (t: Throwable) {
            // The stack trace is printed, and the coroutine is still resumed with an error so the
            // caller does not wait forever.
            t.printStackTrace()
            resumeWithError(callback, Exception("loop image analysis server failed $t ,reason$responseBody"))
        }
    }

    override fun onFailure(e: Exception) {
        // Transport errors are passed through unchanged.
        resumeWithError(callback, e)
    }
}

/*
 * Turns an image-analysis response body into an ImageAnalysisResult and resumes the suspended
 * analyzeImage coroutine with it. A reply with code 200 and a "data" object yields content,
 * conversation id, type and a status mapped by parseStatus. Any other reply, and any transport
 * failure, resumes the coroutine with an exception instead.
 */
package app.image.api

import common.parseStatus
import common.resumeWithError
import common.resumeWithResult
import imagemodel.ImageAnalysisResult
import kotlinx.coroutines.CancellableContinuation
import app.network.StringCallback
import org.json.JSONObject

class ImageAnalysisCallback(private val callback: CancellableContinuation<ImageAnalysisResult>) :
    StringCallback {
    override fun onSuccess(responseBody: String) {
        val json = JSONObject(responseBody)
        val code = json.optInt("code")
        val data = json.optJSONObject("data")
        // For example, a body of {"code":500} or {"code":200} with no "data" takes the error
        // branch, and the message carries both the code and the body.
        if (code == 200 && data != null) {
            val conversationId = data.optString("conversation_id")
            val content = data.optString("content")
            val responseStatus = data.optString("status")
            val type = data.optString("type")
            // The raw status text is converted by parseStatus before it is stored, so the result
            // holds the parsed form rather than the string.
            val status = parseStatus(responseStatus)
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
    }

    override fun onFailure(e: Exception) {
        // Network errors resume the coroutine with the same exception object.
        resumeWithError(callback, e)
    }
}

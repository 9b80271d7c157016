/*
 * Turns the analysis-status HTTP response into an AnalysisResult for a suspended caller, or
 * resumes that caller with an error.
 */
package app.upload2

import app.network.StringCallback
import util.Logger
import kotlinx.coroutines.CancellableContinuation
import model.AnalysisResult
import org.json.JSONObject
import common.parseStatus
import common.resumeWithError
import common.resumeWithResult

class AnalysisStatusCallback(val conversationId: String, val continuation: CancellableContinuation<AnalysisResult>) : StringCallback {

    override fun onSuccess(response: String) {
        val json = JSONObject(response)
        // optInt yields 0 for a missing code, so a body without one fails with "code: 0".
        val code = json.optInt("code")
        val data = json.optJSONObject("data")
        if (code == 200 && data != null) {
            val status = data.optString("status")
            // optString returns an empty string for an absent key, so content and message are
            // never null here.
            val content = data.optString("content") ?: ""
            val message = data.optString("message") ?: ""
            resumeWithResult(AnalysisResult(conversationId, content, message, parseStatus(status)), continuation)
        } else {
            resumeWithError(continuation, Exception("File analysis failed, code: $code, reason: $response"))
        }
    }

    override fun onFailure(exception: Exception) {
        resumeWithError(continuation, exception)
        // Logged only after the continuation has been resumed with the failure.
        Logger.log("FileAnalysisUseCase onFailure $exception")
    }

}

/*
 * Turns the upload poll's JSON reply into an UploadStatus for the suspended caller, or resumes
 * that caller with the error.
 */
package app.upload

import app.network.StringCallback
import common.parseStatus
import common.resumeWithError
import common.resumeWithResult
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import status.UploadStatus

/** Reads the upload poll's answer {status, result}. */
class ConversationCallback(private val continuation: CancellableContinuation<UploadStatus>) : StringCallback {
    override fun onSuccess(result: String) {
        runCatching {
            val json = JSONObject(result)
            val code = json.optInt("code")
            val data = json.optJSONObject("data")
            // Only code 200 together with a data object succeeds. A missing code reads as 0 and
            // fails, with the raw reply in the message.
            if (code == 200 && data != null) {
                resumeWithResult(UploadStatus(parseStatus(data.optString("status")), data.optString("result")), continuation)
            } else {
                resumeWithError(continuation, Exception("loop file upload failed, code: $code, reason: $result"))
            }
        }.onFailure {
            // A reply that is not JSON throws inside runCatching and resumes the caller with that
            // exception here.
            resumeWithError(continuation, it)
        }
    }

    override fun onFailure(e: Exception) {
        resumeWithError(continuation, e)
    }
}

/*
 * Turns the presign endpoint's string response into the result of a suspended call. On code 200
 * with a urls array, it copies each entry's URLs onto the file whose s3Path equals the entry's
 * filename and resumes with the whole list. Any other code, a missing array, a parse error or a
 * transport failure resumes with an exception.
 */
package presign

import app.chat.attachment.FileInfo
import app.network.StringCallback
import common.resumeWithError
import common.resumeWithResult
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import remote.GetUploadS3UrlUseCase

/** Reads the presign answer: data.urls[i] = {filename, s3URL, s3URLWithSignature}, set on the file of that S3 path. */
class S3SignCallback(
    private val continuation: CancellableContinuation<List<FileInfo>>,
    private val config: GetUploadS3UrlUseCase,
    private val files: List<FileInfo>
) : StringCallback {
    override fun onSuccess(result: String) {
        // A malformed body, or an array item that is not an object, throws inside here and ends
        // the call with that error.
        runCatching {
            val json = JSONObject(result)
            val code = json.optInt("code")
            val urls = json.optJSONObject("data")?.optJSONArray("urls")
            if (code == 200 && urls != null) {
                for (i in 0 until urls.length()) {
                    val item = urls.getJSONObject(i)
                    // Entries that name no known file are skipped. Files with no entry keep their
                    // previous URLs but are still returned.
                    val file = files.firstOrNull { it.s3Path == item.optString("filename") } ?: continue
                    file.s3URL = item.optString("s3URL")
                    file.s3URLWithSignature = item.optString("s3URLWithSignature")
                }
                resumeWithResult(files, continuation)
            } else {
                resumeWithError(continuation, Exception("get upload s3 url failed, code: $code, reason: $result"))
            }
        }.onFailure {
            resumeWithError(continuation, it)
        }
    }

    override fun onFailure(e: Exception) {
        resumeWithError(continuation, e)
    }
}

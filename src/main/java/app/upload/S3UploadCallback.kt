/*
 * Connects an OkHttp enqueue callback to a suspended upload coroutine through resumeWithResult. A
 * network failure or a non-2xx status resumes it with UploadResult.Failure, and a 2xx status
 * resumes it with UploadResult.Success.
 */
package app.upload

import kotlinx.coroutines.CancellableContinuation
import util.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import common.resumeWithResult
import java.io.IOException

class S3UploadCallback(
    private val requestUrl: String,
    private val continuation: kotlinx.coroutines.CancellableContinuation<UploadResult>
) : Callback {
    
    override fun onFailure(call: Call, e: IOException) {
        Logger.log("upload_s3", e.message ?: "")
        Logger.log("okhttp", "\nrequest: $requestUrl\n s3: failure: ${e.message}")
        resumeWithResult(
            UploadResult.Failure(
                UploadError.Wrapped(
                    "request error",
                    e
                )
            ),
            continuation
        )
    }

    override fun onResponse(call: Call, response: Response) {
        // Reads the whole body as text so it can be logged and, on error, carried as the failure
        // message; a missing body becomes an empty string.
        val body = response.body?.string() ?: ""
        val isSuccessful = response.code in 200..299
        Logger.log("upload_s3", "response.isSuccessful $isSuccessful $body")
        Logger.log("okhttp", "\nrequest: $requestUrl\ns3 success")

        if (isSuccessful) {
            resumeWithResult(UploadResult.Success, continuation)
        } else {
            // For example, a 403 answer with an error document resumes with a Failure whose
            // wrapped exception message is that document.
            resumeWithResult(
                UploadResult.Failure(
                    UploadError.Wrapped(
                        "response error",
                        java.lang.Exception(body)
                    )
                ),
                continuation
            )
        }
    }
}

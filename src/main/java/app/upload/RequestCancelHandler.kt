/*
 * Cancels an OkHttp call when the coroutine is cancelled, logging once and skipping calls that are
 * already cancelled.
 */
package app.upload

import util.Logger
import okhttp3.Call

/**
 * 请求取消处理
 */
class RequestCancelHandler(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (!call.isCanceled()) {
            Logger.log(
                "upload_s3",
                "request canceled"
            )
            call.cancel()
        }
    }
}

/*
 * Adapts ApiClient's string callback to a coroutine. It resumes with the response text on success,
 * or rethrows the failure's exception at the suspension point.
 */
package app.image

import app.network.StringCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class PayRequestCallback(
    private val continuation: Continuation<String>
) : StringCallback {

    override fun onSuccess(data: String) {
        continuation.resume(data)
    }

    override fun onFailure(e: Exception) {
        continuation.resumeWithException(e)
    }
}

package callback

// Answer of a backend request: the reply text with its code, or the failure.
interface ImageResultCallback {
    fun onSuccess(code: Int, answer: String)

    fun onError(msg: String, e: Exception?)
}

/*
 * Reads the user id from the delegate's view model, using an empty string if none is bound, and
 * passes it with the prompt and deadline to PhotoDesignDelegate.requestImage.
 */
package chat.delegate

import callback.ImageResultCallback

suspend fun photoDesignDelegateCoroutine(
    delegate: PhotoDesignDelegate,
    prompt: String,
    resultCallback: ImageResultCallback,
    timeoutStartTime: Long,
    timeoutDuration: Long
) {
    val inputPrompt = delegate.viewModel?.userDataRepo?.getOrCreateUuid().orEmpty()
    PhotoDesignDelegate.requestImage(
        timeoutStartTime,
        timeoutDuration,
        prompt,
        inputPrompt,
        resultCallback,
        delegate
    )
}

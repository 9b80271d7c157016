/*
 * Waits two seconds and then makes the next poll through generateWithTimeout. This delay sets the
 * polling interval, and the deadline is rechecked after it.
 */
package chat.delegate

import callback.ImageResultCallback
import kotlinx.coroutines.delay

suspend fun loopImageGenCoroutine(
    delegate: ImageGeneratorDelegateImpl,
    prompt: String,
    originQuestion: String,
    resultCallback: ImageResultCallback,
    timeoutStartTime: Long,
    timeoutDuration: Long
) {
    delay(2000)
    ImageGeneratorDelegateImpl.generateWithTimeout(
        timeoutStartTime,
        timeoutDuration,
        prompt,
        originQuestion,
        resultCallback,
        delegate

    )
}

/*
 * Handles one poll result for an image generation task. It finishes with a URL or text, reports an
 * error, or schedules the next poll through loopImageGenCoroutine. Every path checks the shared
 * deadline before reporting success, so a late result becomes a timeout error.
 */
package chat.delegate

import androidx.lifecycle.viewModelScope
import app.network.ResultCallback
import callback.ImageResultCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import imagemodel.ImageResultPayload
import util.Logger

class LoopImageGenCallback(
    val timeoutStartTime: Long,
    val timeoutDuration: Long,
    val prompt: String,
    val originQuestion: String,
    val resultCallback: ImageResultCallback,
    val delegate: ImageGeneratorDelegateImpl
) : ResultCallback<ImageResultPayload> {
    override fun onSuccess(response: ImageResultPayload) {
        if (delegate.isTimeout(timeoutStartTime, timeoutDuration)) {
            resultCallback.onError("Image generation timeout", null)
            return
        }
        val prompt1 = response.responseText
        // Status 1 prefers the image URL and falls back to the response text. Status 3 returns the
        // text or an error. Status 2 means the task is still running. Any other status calls
        // neither the success nor the error callback.
        when (response.status) {
            1 -> {
                val firstUrl = response.responseImageUrl
                if (firstUrl != null && firstUrl.isNotEmpty()) {
                    resultCallback.onSuccess(0, firstUrl)
                } else {
                    if (!prompt1.isNullOrEmpty()) {
                        resultCallback.onSuccess(0, prompt1)
                    } else {
                        resultCallback.onError("Image generation empty", null)
                    }
                }
            }

            3 -> {
                if (!prompt1.isNullOrEmpty()) {
                    resultCallback.onSuccess(0, prompt1)
                } else {
                    resultCallback.onError("Image generation", null)
                }
            }

            2 -> {
                // The deadline is checked again before another two-second wait is scheduled.
                if (delegate.isTimeout(timeoutStartTime, timeoutDuration)) {
                    resultCallback.onError("Image generation timeout", null)
                    return
                }
                // Poll again after a delay
                delegate.viewModel?.viewModelScope?.launch(Dispatchers.Default) {
                    loopImageGenCoroutine(
                        delegate,
                        prompt,
                        originQuestion,
                        resultCallback,
                        timeoutStartTime,
                        timeoutDuration
                    )
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        // Network or parsing failures end polling at once, with no retry.
        Logger.log("loop image gen failed:$e")
        resultCallback.onError("loop image generation failed", e)
    }

}

/*
 * Handles each polling response for an image-generation task and decides whether to finish, fail
 * or poll again. Every finishing path reports to the ImageResultCallback and then calls
 * resetChatState. A retry schedules requestImage through runAfterDelay on the view model's scope,
 * with this callback's same times, task id and key. The delegate's requestCount is shared across
 * attempts: failures raise it, and it is cleared when status 1 brings a usable result.
 */
package chat.delegate

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.viewModelScope
import callback.ImageResultCallback
import app.network.ResultCallback
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list.PhotoDesignDelegateImpl
import imagemodel.ImageResultPayload
import util.Logger

/**
 * startTime and endTime are passed unchanged to each retry, so isTimeout judges every attempt
 * against the same window.
 */
class PhotoDesignCallback(
    val startTime: Long,
    val endTime: Long,
    val taskId: String,
    val requestKey: String,
    val callback: ImageResultCallback,
    val delegate: PhotoDesignDelegateImpl
) : ResultCallback<ImageResultPayload> {

    override fun onSuccess(
        model: ImageResultPayload
    ) {
        val imageResult = model as ImageResultPayload?

        val startTime = this.startTime
        val endTime = this.endTime
        val callback = this.callback
        val currentDelegate = this.delegate

        // Check timeout
        val isTimeout = currentDelegate.isTimeout(
            startTime,
            endTime
        )
        // A timeout wins over any status, so even a finished result is discarded and reported as
        // an error once the window has passed.
        if (isTimeout) {
            callback.onError(
                "Image generation timeout",
                null
            )
            PhotoDesignDelegateImpl.resetChatState(
                currentDelegate
            )
            return
        }

        // Response data
        val responseText = imageResult!!.responseText
        // Any status other than 1, 2 or 3 falls through every branch below, so no callback or
        // reset happens for it.
        val urls = imageResult.responseImageUrl

        // Status
        val statusCode = imageResult.status

        // ==========================================
        // SUCCESS
        // ==========================================
        if (statusCode == 1) {

            // Success with image URLs
            if (urls != null && urls.isNotEmpty()) {

                // Reset retry count
                currentDelegate.requestCount = 0

                // URLs take priority over text: a response carrying both delivers only the URL
                // list, with code 0.
                Logger.log(
                    "#PhotoDesign_Button",
                    "Image generation completed successfully, resetting state"
                )

                // Pass URLs
                callback.onSuccess(
                    0,
                    urls
                )

                PhotoDesignDelegateImpl.resetChatState(
                    currentDelegate
                )

                return
            }

            // Success with text only
            if (responseText != null && responseText.isNotEmpty()) {

                // Reached only when the URL list is null or empty.
                currentDelegate.requestCount = 0

                Logger.log(
                    "#PhotoDesign_Button",
                    "Image generation completed with response text, resetting state"
                )

                // Pass response text
                callback.onSuccess(
                    0,
                    responseText
                )

                PhotoDesignDelegateImpl.resetChatState(
                    currentDelegate
                )

                return
            }

            // Status 1 with neither URLs nor text is still reported as a failure.
            callback.onError(
                "Image generation",
                null
            )

            PhotoDesignDelegateImpl.resetChatState(
                currentDelegate
            )
        }

        // ==========================================
        // ERROR
        // ==========================================
        else if (statusCode == 3) {

            // Error with response text
            if (responseText != null && responseText.isNotEmpty()) {

                Logger.log(
                    "#PhotoDesign_Button",
                    "Image generation failed with response text, resetting state"
                )

                // The failure text is delivered through onSuccess, so it appears as the reply
                // rather than as an error; requestCount is left as it is.
                callback.onSuccess(
                    0,
                    responseText
                )

                PhotoDesignDelegateImpl.resetChatState(
                    currentDelegate
                )

                return
            }

            // Generic error
            Logger.log(
                "#PhotoDesign_Button",
                "Image generation failed, resetting state"
            )

            callback.onError(
                "Image generation",
                null
            )

            PhotoDesignDelegateImpl.resetChatState(
                currentDelegate
            )

            return
        }

        // ==========================================
        // PROCESSING / RETRY
        // ==========================================
        else if (statusCode == 2) {

            // Check timeout again
            val timeout = currentDelegate.isTimeout(
                startTime,
                endTime
            )

            // The window is rechecked before polling again. While the status stays pending, this
            // check is the only thing that ends the loop, since requestCount is not touched here.
            if (timeout) {
                callback.onError(
                    "Image generation timeout",
                    null
                )
                PhotoDesignDelegateImpl.resetChatState(
                    currentDelegate
                )
                return
            }

            // Retry request
            val viewModel =
                currentDelegate.viewModel
                    ?: return

            // Polling needs the view model's scope; when the view model is null, the method has
            // already returned above with no callback and no reset.
            PhotoDesignDelegateImpl.runAfterDelay(
                currentDelegate,
                viewModel.viewModelScope
            ) {
                PhotoDesignDelegateImpl.requestImage(
                    startTime,
                    endTime,
                    taskId,
                    requestKey,
                    callback,
                    currentDelegate
                )
            }
        }
    }

    /**
     * Counts every transport failure before anything else, even when no activity is available to
     * check the network.
     */
    override fun onFailure(
        exception: Exception
    ) {
        val currentDelegate = this.delegate

        // Increase retry count
        currentDelegate.requestCount++

        val activity = currentDelegate.activity ?: run {
            // Without an activity the failure goes no further: the count has risen, but no
            // callback or reset follows.
            return
        }

        // Check network
        val hasNetwork = try {

            // A null service makes the cast throw, and like any exception here it counts as having
            // no network.
            val cm =
                activity.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager

            @Suppress("DEPRECATION")
            cm.allNetworks.any {
                // Uses the deprecated NetworkInfo API; any one network reporting connected is
                // enough.
                cm.getNetworkInfo(it)?.isConnected == true
            }

        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        // With no network the request fails at once, whatever the attempt count.
        if (!hasNetwork) {
            this.callback.onError(
                "Loop image gen network failed Network is unavailable, please check your connection",
                exception
            )
            PhotoDesignDelegateImpl.resetChatState(
                currentDelegate
            )
            return
        }

        // Max retry reached
        if (currentDelegate.requestCount >= 3) {

            // With a network available, the third failure ends the loop: counts 1 and 2 retry, and
            // reaching 3 reports failure after 3 attempts. The count carries over from earlier
            // failures unless a status 1 result cleared it.
            Logger.log(
                "PhotoDesignDelegate",
                "Loop image gen failed after ${currentDelegate.requestCount} attempts"
            )

            Logger.log(
                "#PhotoDesign_Button",
                "Image generation failed after max attempts, resetting state"
            )

            this.callback.onError(
                "Image generation failed after ${currentDelegate.requestCount} attempts",
                exception
            )

            PhotoDesignDelegateImpl.resetChatState(
                currentDelegate
            )

            return
        }

        // Retry
        Logger.log(
            "PhotoDesignDelegate",
            "Loop image gen network failed, retrying... (${currentDelegate.requestCount}/3)"
        )

        // Even with attempts left, a retry is skipped once the time window has passed.
        val isTimeout = currentDelegate.isTimeout(
            this.startTime,
            this.endTime
        )

        if (isTimeout) {
            this.callback.onError(
                "Image generation timeout",
                null
            )
            PhotoDesignDelegateImpl.resetChatState(
                currentDelegate
            )
            return
        }

        val viewModel = currentDelegate.viewModel
            ?: return

        // Takes the same retry path as a pending status: requestImage runs after the delegate's
        // delay with the original arguments.
        PhotoDesignDelegateImpl.runAfterDelay(
            currentDelegate,
            viewModel.viewModelScope
        ) {

            PhotoDesignDelegateImpl.requestImage(
                startTime,
                endTime,
                taskId,
                requestKey,
                callback,
                currentDelegate
            )
        }
    }
}

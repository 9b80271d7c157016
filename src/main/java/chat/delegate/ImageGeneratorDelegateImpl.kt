/*
 * Chat delegate that turns a text prompt into a generated image. fetchReply sends a generation
 * request, and once it is accepted, generateWithTimeout polls the task through TaskByIdApi with a
 * LoopImageGenCallback, which schedules a further poll while the task is pending. One
 * System.nanoTime start and one duration are passed through every step, so each check measures
 * against the same deadline. bindViewModel should run before fetchReply, because the view model
 * supplies the user id and the coroutine scope that polling uses. The lifecycle and page hooks
 * only log analytics events.
 */
package chat.delegate

import android.content.Context
import app.chat.RemoteConfig
import app.chat.attachment.ChatDelegate
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.image.api.GenImageApi
import app.image.api.TaskByIdApi
import app.message.cache.MessageEntity
import app.network.ResultCallback
import callback.ImageResultCallback
import imagemodel.ImageResponse
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import util.Logger

class ImageGeneratorDelegateImpl(
    val config: DelegateData,
    val requester: GenImageApi,
    val client: TaskByIdApi
) : ChatDelegate {

    /**
     * Set by bindViewModel. It is read here for the user id and by LoopImageGenCallback for the
     * scope that launches the next poll.
     */
    var viewModel: ChatViewModel? = null

    override fun getTitle(activity: ChatActivity): String = activity.getString(R.string.image_generator_gpt)

    /**
     * This delegate keeps no file history, so the attachment list is always empty.
     */
    override val history: List<FileInfo> get() = emptyList()

    override fun validateInput(
        context: Context, prompt: CharSequence?
    ): Pair<Boolean, String> = super.validateInput(context, prompt)

    override fun sendPrompt(
        activity: ChatActivity, viewModel: ChatViewModel, prompt: String, fileNameInfo: Pair<Boolean, Boolean>
    ) {
        super.sendPrompt(activity, viewModel, prompt, fileNameInfo)
    }

    override fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel) {
        this.viewModel = chatViewModel
    }

    override fun isEnabled(): Boolean = true
    override fun createBotMessage(
        questionMessageId: Long,
        now: Long
    ): MessageEntity {
        // The bot reply entry is tied to the question by storing questionMessageId in
        // chatBeginTimestamp, and it is stamped with the current time.
        return MessageEntity(
            type = 6,
            timestamp = now,
            state = 7,
            chatBeginTimestamp = questionMessageId
        )
    }

    override fun onAttach() {

        app.image.Analytics.logEvent("image_generation", "premium_click")
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onDetach() {
        app.image.Analytics.logEvent("image_generation", "premium_weekly_success")
    }

    override fun onRetry() {
        app.image.Analytics.logEvent("image_generation", "premium_yearly_success")
    }

    override fun onClear() {
        app.image.Analytics.logEvent("image_generation", "image_secend_show")

    }

    override fun onPageChanged(position: Int) {
        // Only positions 1, 3 and 5 log an event; every other position is ignored.
        when (position) {
            1 -> app.image.Analytics.logEvent("image_generation", "image_send1")
            3 -> app.image.Analytics.logEvent("image_generation", "image_send3")
            5 -> app.image.Analytics.logEvent("image_generation", "image_send5")
        }
    }


    override suspend fun fetchReply(
        prompt: String,
        originQuestion: String,
        fileIds: List<FileInfo>,
        resultCallback: ImageResultCallback
    ) {
        // An exact, case-sensitive match of the original question selects template 4. Any other
        // text, including a small variation, uses template 0.
        val isPreset = originQuestion == "Create an image of Mario from Super Mario Bros. making pizza in the kitchen."
        val tmplId = if (isPreset) 4 else 0
        val timeoutStartTime = System.nanoTime()
        // This value is 1 exactly when the preset template was chosen, so preset requests read
        // createPresetImageTimeoutSecond and all others read createImageTimeoutSecond.
        val isPresetStr = if(tmplId == 4)1 else 0
        val isTimeoutStartSeconds = RemoteConfig.getInstance().run {
            if (isPresetStr != 0) createPresetImageTimeoutSecond
            else createImageTimeoutSecond
        }
        Logger.log("isTimeout Second = $isTimeoutStartSeconds")
        // Converts seconds to nanoseconds so the value can be compared with differences of
        // System.nanoTime; for example, 60 seconds becomes 60_000_000_000.
        val timeoutDuration = isTimeoutStartSeconds * 1_000_000_000L
        requester.generateImage(
            originQuestion,
            prompt,
            this.viewModel?.userDataRepo?.getOrCreateUuid() ?: "",
            presetId = tmplId, isPlus = 0, styleId = 1, aspectRatio = 1,
            callback = object : ResultCallback<ImageResponse> {
                override fun onSuccess(response: ImageResponse) {
                    // A successful first call only means the task was accepted. The deadline is
                    // checked again before polling for the result starts.
                    if (isTimeout(startTime = timeoutStartTime, timeoutDuration = timeoutDuration)) {
                        resultCallback.onError("Image generation timeout", null)
                    } else {
                        generateWithTimeout(
                            timeoutStartTime,
                            timeoutDuration,
                            prompt,
                            viewModel?.userDataRepo?.getOrCreateUuid() ?: "",

                            resultCallback,
                            this@ImageGeneratorDelegateImpl
                        )
                    }
                }

                override fun onFailure(e: Exception) {
                    resultCallback.onError("photo design failed", e)
                }
            })
    }

    /**
     * Returns true once elapsed time reaches the duration. For example, a start of 0, a duration
     * of 60e9 and a current reading of 60e9 gives true. Because nanoTime is monotonic, changes to
     * the wall clock do not affect the result.
     */
    fun isTimeout(startTime: Long, timeoutDuration: Long): Boolean {
        val result = System.nanoTime() - startTime >= timeoutDuration
        Logger.log("Image generation isTimeout = $result")
        return result
    }
    companion object {
        /**
         * Each call is a single poll, made either from fetchReply or from loopImageGenCoroutine.
         * The deadline is checked first, so a poll that is already late reports a timeout and
         * sends no request.
         */
        @JvmStatic
        fun generateWithTimeout(
            timeoutStartTime: Long,
            timeoutDuration: Long,
            prompt: String,
            originQuestion: String,
            resultCallback: ImageResultCallback,

            delegate: ImageGeneratorDelegateImpl
        ) {
            if (delegate.isTimeout(timeoutStartTime, timeoutDuration)) {
                resultCallback.onError("Image generation timeout", null)
                return
            }
            // A new callback is created for every poll and carries the original start time and
            // duration, so the deadline never moves forward.
            val callback = LoopImageGenCallback(
                timeoutStartTime,
                timeoutDuration,
                prompt,
                originQuestion,
                resultCallback,
                delegate
            )
            delegate.client.getTaskById(prompt, originQuestion, callback)
        }

    }
}

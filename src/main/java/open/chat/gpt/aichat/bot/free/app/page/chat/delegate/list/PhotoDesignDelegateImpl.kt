/*
 * Drives photo-design image generation inside the chat screen. fetchReply picks a timeout from
 * RemoteConfig and asks imageGenerator to start generation. On success it waits three seconds,
 * then requestImage polls imageClient through a PhotoDesignCallback that receives this delegate.
 * Every stage checks the same start time and nanosecond timeout, and failures or timeouts go to
 * the ImageResultCallback and call resetChatStateToNoWait. The chosen style and aspect ratio live
 * in PhotoDesignDialog's shared defaultStyle and columnCount: the settings dialog and history
 * restore write them, while generateImage and createBotMessage read them. bindViewModel must run
 * first, since activity and viewModel stay null until then and several steps fall back or do
 * nothing.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import app.image.Analytics
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.viewModelScope
import callback.ImageResultCallback
import app.chat.PremiumStatus
import app.chat.RemoteConfig
import app.chat.attachment.ChatDelegate
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import delegate.ImageAspectRatio
import app.chat.attachment.ImageStyle
import app.chat.attachment.PhotoDesignDialog
import app.image.api.GenImageApi
import app.image.api.TaskByIdApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.message.cache.MessageEntity
import app.network.ResultCallback
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import org.json.JSONObject
import imagemodel.ImageResponse
import chat.delegate.PhotoDesignCallback
import util.Logger
import util.setOnClick

/**
 * Holds the two image APIs it is given plus the activity and view model set by bindViewModel; the
 * interface's lifecycle hooks are empty and isEnabled always returns true.
 */
class PhotoDesignDelegateImpl(
    val delegateInfo: DelegateData,
    private val imageGenerator: GenImageApi,
    private val imageClient: TaskByIdApi
) : ChatDelegate {

    /**
     * Reset to 0 at the start of every fetchReply call.
     */
    var requestCount = 0

    /**
     * Both stay null until bindViewModel runs; before that, fetchReply sends style index 0 and an
     * empty user id, and no polling or state reset happens.
     */
    var activity: ChatActivity? = null
    var viewModel: ChatViewModel? = null

    override fun onResume() {}
    override fun onStart() {}
    override fun onDetach() {}
    override fun onAttach() {}
    override fun isEnabled(): Boolean = true

    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(R.string.photo_design_gpt)
    }

    override fun onClear() {
        // Only logs an analytics event; no chat state is cleared here.
        Analytics.logEvent("photoplus",  "photoplus_secend_show")
    }

    override fun onRetry() {

    }

    override fun onPageChanged(position: Int) {
        // Only positions 1, 3 and 5 log an event; any other position does nothing.
        when (position) {
            1 -> {
                Analytics.logEvent("photoplus",  "photoplus_send1")
            }
            3 -> {
                Analytics.logEvent("photoplus",  "photoplus_send3")
            }
            5 -> {
                Analytics.logEvent("photoplus",  "photoplus_send5")
            }
        }
    }

    /**
     * Always empty, so this delegate offers no earlier files as history.
     */
    override val history: List<FileInfo> get() {
        return emptyList()
    }

    override suspend fun fetchReply(
        userInput: String,
        modelName: String,
        fileInfos: List<FileInfo>,
        callback: ImageResultCallback
    ) {
        // Compares the model name with the activity's localized labels: portrait gives 1,
        // landscape 2, square 3, anything else 0. With a null activity every comparison is false,
        // so the index is 0.
        val styleIndex = when {
            modelName == activity?.getString(R.string.portrait) -> 1
            modelName == activity?.getString(R.string.landscape) -> 2
            modelName == activity?.getString(R.string.square) -> 3
            else -> 0
        }

        val startTime = System.nanoTime()
        // A nonzero index counts as a preset and uses the preset timeout.
        val isBasic = styleIndex != 0
        val config = RemoteConfig.get()
        // Seconds become nanoseconds to match System.nanoTime: a configured 60 gives
        // 60_000_000_000, logged back as 60.
        val timeout = (if (isBasic) config.createPresetImageTimeoutSecond else config.createImageTimeoutSecond) * 1_000_000_000L
        Logger.debug("isTimeout Second = " + timeout / 1_000_000_000)
        requestCount = 0
        imageGenerator.generateImage(
            modelName,
            userInput,
            viewModel?.userDataRepo?.getOrCreateUuid() ?: "",
            styleIndex,
            1,
            PhotoDesignDialog.defaultStyle.id,
            PhotoDesignDialog.columnCount,
            object : ResultCallback<ImageResponse> {
                // A late success reports a timeout instead of polling; otherwise polling starts
                // three seconds later on the view model's scope, and is skipped if no view model
                // is bound.
                override fun onSuccess(response: ImageResponse) {
                    if (isTimeout(startTime, timeout)) {
                        callback.onError("Image generation timeout", null)
                        resetChatStateToNoWait()
                        return
                    }
                    viewModel?.let {
                        runAfter(it.viewModelScope) {
                            requestImage(startTime, timeout, userInput, viewModel?.userDataRepo?.getOrCreateUuid() ?: "", callback)
                        }
                    }
                }

                // The message includes the exception's own message, and the chat state is reset
                // just as on timeout.
                override fun onFailure(e: Exception) {
                    callback.onError("photo design failed: ${e.message}", e)
                    resetChatStateToNoWait()
                }
            }
        )
    }

    override fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel) {
        this.activity = activity
        this.viewModel = chatViewModel
        val ivAdd = activity.findViewById<ImageView>(R.id.iv_add).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_chat_ai_image)
        }

        ivAdd.setOnClick {
            // Premium users get the settings dialog prefilled with the current shared size and
            // style.
            this@PhotoDesignDelegateImpl.activity?.let { activity ->
                if (PremiumStatus.isPremium(activity)) {
                    val defaultImageSize = PhotoDesignDialog.columnCount
                    val defaultStyle = PhotoDesignDialog.defaultStyle
                    val photoDesignDialog = PhotoDesignDialog(activity, true, defaultImageSize, defaultStyle, object : PhotoDesignDialog.DismissCallback { override fun onClose() {} })
                    photoDesignDialog.show()
                    Analytics.logEvent("photoplus",  "imagesettings_show_all")
                } else {
                    this@PhotoDesignDelegateImpl.activity?.let {
                        // Non-premium users are sent to IapActivity through its launcher instead
                        // of the dialog.
                        IapActivity.IapLauncher.start(it, 12, 1)
                    }
                }
            }
        }


        if (chatViewModel.isOpenFromHistory()) {
            // the stored chat is posted from the database after this: restore once its messages are in
            chatViewModel.chatList.observe(activity) { currentMessages ->
                currentMessages.forEach { message ->
                    if (message.chatType != 1020L) {
                        // Only messages of chatType 1020 carry photo design settings. The observer
                        // runs on every chatList update and each matching message overwrites the
                        // shared values, so the last one in the list wins.
                        return@forEach
                    }
                    // Restore the image settings saved with an earlier photo design message
                    val result = runCatching {
                        val obj = JSONObject(message.otherJSONS)
                        // A missing key falls back to 1, and an id with no matching ImageStyle
                        // falls back to ImageStyle.DEFAULT.
                        val mode = obj.optInt("photo_design_image_style", 1).let {
                            ImageStyle.values().firstOrNull { style ->
                                style.id == it
                            } ?: ImageStyle.DEFAULT
                        }
                        PhotoDesignDialog.defaultStyle = mode
                        val columnCountKey = "photo_design_image_aspect_ratio"
                        obj.optInt(columnCountKey, 1).let {
                            // An unmatched ratio value falls back to the first ImageAspectRatio
                            // entry.
                            val defaultColumn = ImageAspectRatio.values().firstOrNull { ratio ->
                                ratio.value == it
                            } ?: ImageAspectRatio.values().first()
                            PhotoDesignDialog.columnCount = defaultColumn.value
                        }
                    }
                    // If parsing throws, the error is only logged and the loop moves on to the
                    // next message.
                    result.exceptionOrNull()?.let { error ->
                        Logger.log("PhotoDesignDelegate", "getCurrentDelegateData error:$error")
                    }
                }
            }
        }
    }

    override fun createBotMessage(createAt: Long, messageStatus: Long): MessageEntity {
        return MessageEntity(
            type = 6,
            state = 7,
            chatBeginTimestamp = createAt,
            timestamp = messageStatus
        ).apply {
            // Stores the current shared style id and aspect ratio under the same keys the history
            // restore reads, so reopening this chat restores them.
            otherJSONS = JSONObject().apply {
                put("photo_design_image_style", PhotoDesignDialog.defaultStyle.id)
                put("photo_design_image_aspect_ratio", PhotoDesignDialog.columnCount)
            }.toString()
        }
    }

    override fun sendPrompt(
        ctx: ChatActivity,
        vm: ChatViewModel,
        txt: String,
        cb: Pair<Boolean, Boolean>
    ) {
        // Forwards unchanged to the interface's default behaviour.
        super.sendPrompt(ctx, vm, txt, cb)
    }

    override fun validateInput(ctx: Context, txt: CharSequence?): Pair<Boolean, String> {
        return super.validateInput(ctx, txt)
    }

    fun requestImage(
        startTime: Long,
        timeout: Long,
        taskId: String,
        userInput: String,
        callback: ImageResultCallback
    ) {
        // Checked before every poll, so a poll that would start past the deadline reports the
        // timeout instead of querying.
        if (isTimeout(startTime, timeout)) {
            callback.onError("Image generation timeout", null)
            resetChatStateToNoWait()
            return
        }
        // PhotoDesignCallback receives this delegate together with the original start time and
        // timeout, so the deadline stays measured from the start of fetchReply.
        imageClient.getTaskById(taskId, userInput, PhotoDesignCallback(startTime, timeout, taskId, userInput, callback, this))
    }

    fun isTimeout(startTime: Long, timeout: Long): Boolean {
        // Inclusive check on monotonic nanoTime: with a timeout of 30_000_000_000, an elapsed time
        // of exactly 30 s already counts as timed out.
        val isTimeout = System.nanoTime() - startTime >= timeout
        Logger.debug("Image generation isTimeout = $isTimeout")
        return isTimeout
    }

    // Runs the block on the IO dispatcher after a 3 second delay
    fun runAfter(scope: CoroutineScope, block: suspend () -> Unit) {
        // Launching in the given scope ties both the delay and the block to it, so cancelling that
        // scope cancels them.
        scope.launch(Dispatchers.IO) {
            delay(3000L)
            block()
        }
    }

    fun resetChatStateToNoWait() {
        viewModel?.let {
            // Posts 4 to quotaCount from the Main dispatcher; with no bound view model it does
            // nothing.
            it.viewModelScope.launch(Dispatchers.Main) {
                Logger.log("#PhotoDesign_Button", "Resetting chat state to TYPE_NO_WAIT")
                viewModel?.quotaCount?.postValue(4)
            }
        }
    }

    companion object {
        /**
         * Static-style wrappers that forward to the given delegate's instance methods with the
         * same arguments.
         */
        fun requestImage(startTime: Long, timeout: Long, taskId: String, userInput: String, callback: ImageResultCallback, delegate: PhotoDesignDelegateImpl) =
            delegate.requestImage(startTime, timeout, taskId, userInput, callback)

        fun runAfterDelay(delegate: PhotoDesignDelegateImpl, scope: CoroutineScope, block: suspend () -> Unit) = delegate.runAfter(scope, block)

        fun resetChatState(delegate: PhotoDesignDelegateImpl) = delegate.resetChatStateToNoWait()
    }
}

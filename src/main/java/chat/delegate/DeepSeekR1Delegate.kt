/*
 * Adapts a DeepSeek repository to the chat delegate interface. Replies come from fetchReply, which
 * sends the prompt with its request id and reports the result or the failure through the given
 * callback; attached files play no part in it. Sending, bot message creation and input checks
 * defer to the interface defaults, while the lifecycle hooks do nothing and the delegate always
 * reports itself enabled. Page changes and clearing only record analytics events.
 */
package chat.delegate

import android.content.Context
import app.image.Analytics
import callback.ImageResultCallback
import kotlinx.coroutines.CancellationException
import app.chat.attachment.ChatDelegate
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.message.cache.MessageEntity
import remote.DeepSeekRepository
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class DeepSeekR1Delegate(
    val state: DelegateData,
    val api: DeepSeekRepository
) : ChatDelegate {

    override fun sendPrompt(
        activity: ChatActivity,
        model: ChatViewModel,
        prompt: String,
        options: Pair<Boolean, Boolean>
    ) {
        super.sendPrompt(activity, model, prompt, options)
    }

    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(R.string.deepseek_r1_gpt)
    }

    /**
     * Only page values 1, 3 and 5 log an event; every other value is ignored.
     */
    override fun onPageChanged(i: Int) {
        when (i) {
            1 -> {
                Analytics.logEvent(
                    "deepseek",
                    "deepseek_send1"
                )
            }
            3 -> {
                Analytics.logEvent(
                    "deepseek",
                    "deepseek_send3"
                )
            }
            5 -> {
                Analytics.logEvent(
                    "deepseek",
                    "deepseek_send5"
                )
            }
        }
    }

    override suspend fun fetchReply(
        requestId: String,
        prompt: String,
        files: List<FileInfo>,
        callback: ImageResultCallback
    ) {
        // The reply is passed on with code 0 and is never inspected here.
        try {
            val reply = api.request(
                prompt,
                requestId
            )

            callback.onSuccess(
                0,
                reply
            )

        } catch (e: Exception) {
            // Cancellation is rethrown so that cancelling the calling coroutine stops it, instead
            // of surfacing as a chat error with an empty message.
            if (e is CancellationException) throw e
            callback.onError(
                "",
                e
            )
        }
    }

    /**
     * Always empty, so this delegate exposes no attachment history.
     */
    override val history: List<FileInfo> get() {
        return emptyList()
    }

    override fun createBotMessage(
        startTime: Long,
        threadId: Long
    ): MessageEntity {

        return super.createBotMessage(
            startTime,
            threadId
        )
    }

    override fun validateInput(
        context: Context,
        sequence: CharSequence?
    ): Pair<Boolean, String> {

        return super.validateInput(
            context,
            sequence
        )
    }

    /**
     * Clearing the chat only records an analytics event; no delegate state is reset here.
     */
    override fun onClear() {
        Analytics.logEvent(
            "deepseek",
            "deepseek_secend_show"
        )
    }

    override fun bindViewModel(
        activity: ChatActivity,
        chatViewModel: ChatViewModel
    ) {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onAttach() {
    }

    override fun onRetry() {
    }

    override fun onDetach() {
    }

    override fun isEnabled(): Boolean {
        return true
    }
}

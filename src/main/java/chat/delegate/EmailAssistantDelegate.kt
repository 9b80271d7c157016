/*
 * Backs the email assistant chat mode by sending the user's prompt to the DeepSeekApi service and
 * handing the reply to an ImageResultCallback. It takes its settings from delegateData and logs
 * analytics events at certain page steps and on clear. bindViewModel must run before fetchReply,
 * because fetchReply reports an error and returns when no view model has been bound. Most
 * lifecycle hooks are empty.
 */
package chat.delegate

import app.chat.api.DeepSeekApi
import app.chat.attachment.ChatDelegate
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.image.Analytics
import callback.ImageResultCallback
import kotlinx.coroutines.CancellationException
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class EmailAssistantDelegate(
    override val delegateData: DelegateData,
    private val service: DeepSeekApi
) : ChatDelegate {

    /**
     * Set only by bindViewModel. fetchReply checks it as a precondition but does not otherwise
     * read it.
     */
    private var viewModel: ChatViewModel? = null

    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(R.string.email_assistant_gpt)
    }

    /**
     * Only steps 1, 3 and 5 produce an event; any other step value is ignored.
     */
    override fun onPageChanged(step: Int) {
        when (step) {
            1 -> Analytics.logEvent("email_assistant", "email_send1")
            3 -> Analytics.logEvent("email_assistant", "email_send3")
            5 -> Analytics.logEvent("email_assistant", "email_send5")
        }
    }

    override fun onAttach() {}

    override fun onStart() {}

    override fun onClear() {
        Analytics.logEvent("email_assistant", "email_secend_show")
    }

    override fun onResume() {}

    override fun onRetry() {}

    override suspend fun fetchReply(
        botMessageId: String,
        prompt: String,
        files: List<FileInfo>,
        callback: ImageResultCallback
    ) {
        try {
            // The field is copied to a local so the null check and later use see the same value.
            val model = viewModel
            if (model == null) {
                callback.onError("ViewModel is null", null)
                return
            }
            // The request is built from delegateData's type and prompt plus the user's prompt
            // text.
            val selectedSettings = delegateData.type
            val configInfo = delegateData.prompt
            val response = service.request(selectedSettings, configInfo, prompt)
            // The whole response is delivered in one onSuccess call, with 0 as the first argument.
            callback.onSuccess(0, response)
        } catch (e: Exception) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // reported through onError. Every other exception goes to onError with an empty
            // message.
            if (e is CancellationException) throw e
            callback.onError("", e)
        }
    }

    /**
     * A new empty list is returned on every read.
     */
    override val history: List<FileInfo> get() {
        return emptyList()
    }

    override fun onDetach() {}

    override fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel) {
        this.viewModel = chatViewModel
    }

    override fun isEnabled(): Boolean = true
}

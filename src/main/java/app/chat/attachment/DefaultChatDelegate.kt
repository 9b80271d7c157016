/*
 * Inert fallback delegate: disabled, with empty history. Every lifecycle call does nothing, and it
 * keeps the interface's default send, validation and bot-message behaviour.
 */
package app.chat.attachment

import android.content.Context
import callback.ImageResultCallback
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class DefaultChatDelegate : ChatDelegate {
    /**
     * super hits the else branch because this class is not in the type check, so the result is
     * always null.
     */
    override val delegateData: DelegateData? get() = super.delegateData
    /**
     * With no history, validateInput passes only when the text is non-empty.
     */
    override val history: List<FileInfo> get() = emptyList()
    override fun isEnabled() = false
    override fun getTitle(activity: ChatActivity) = activity.getString(R.string.chatgpt_chat)
    override fun onAttach() = Unit
    override fun onStart() = Unit
    override fun onResume() = Unit
    override fun onDetach() = Unit
    override fun onClear() = Unit
    override fun onRetry() = Unit
    override fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel) = Unit
    override fun onPageChanged(position: Int) = Unit
    /**
     * Sends the text with the empty history through the view model.
     */
    override fun sendPrompt(activity: ChatActivity, chatViewModel: ChatViewModel, text: String, attachments: Pair<Boolean, Boolean>) =
        super.sendPrompt(activity, chatViewModel, text, attachments)

    override fun createBotMessage(messageId: Long, timestamp: Long) = super.createBotMessage(messageId, timestamp)
    override fun validateInput(context: Context, text: CharSequence?) = super.validateInput(context, text)
    /**
     * Does nothing and never invokes the callback, so no reply ever arrives.
     */
    suspend override fun fetchReply(
        content: String,
        text: String,
        history: List<FileInfo>,
        callback: ImageResultCallback,
    ) = Unit
}

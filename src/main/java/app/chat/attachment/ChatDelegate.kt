/*
 * Contract for one chat tool: view lifecycle from ChatViewListener, title and enabled state, input
 * checks, prompt sending and a suspending reply fetch. Default bodies give shared behaviour that
 * implementations may keep.
 */
package app.chat.attachment

import android.content.Context
import app.message.cache.MessageEntity
import callback.ImageResultCallback
import chat.delegate.DeepSeekR1Delegate
import chat.delegate.DocumentToolsDelegateImpl
import chat.delegate.EmailAssistantDelegate
import chat.delegate.ImageAnalysisDelegate
import chat.delegate.ImageGeneratorDelegateImpl
import chat.delegate.PhotoDesignDelegate
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

interface ChatDelegate : ChatViewListener {
    /**
     * Picks by runtime type a state property each known delegate class exposes. Any other
     * implementation, DefaultChatDelegate included, gets null.
     */
    val delegateData: DelegateData?
        get() = when (this) {
            is ImageGeneratorDelegateImpl -> config
            is DocumentToolsDelegateImpl -> delegateState
            is EmailAssistantDelegate -> delegateData
            is DeepSeekR1Delegate -> state
            is ImageAnalysisDelegate -> requestState
            is PhotoDesignDelegate -> delegateInfo
            else -> null
        }
    val history: List<FileInfo>
    fun isEnabled(): Boolean
    fun getTitle(activity: ChatActivity): String
    fun onStart()
    fun onResume()
    fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel)
    /**
     * The default ignores the activity and the attachment flags and sends the text together with
     * this delegate's history.
     */
    fun sendPrompt(activity: ChatActivity, chatViewModel: ChatViewModel, text: String, attachments: Pair<Boolean, Boolean>) {
        chatViewModel.sendText(text, history)
    }

    /**
     * Passes when there is text or at least one history file. For example, null text with one
     * attached file gives true. The message is returned in both cases and only matters when the
     * flag is false.
     */
    fun validateInput(context: Context, text: CharSequence?): Pair<Boolean, String> {
        val input = !text.isNullOrEmpty()
        val hasHistory = history.isNotEmpty()
        return (input || hasHistory) to context.getString(R.string.imput_not_null)
    }

    /**
     * The messageId is stored as chatBeginTimestamp. Type 2 and state 7 are fixed for every bot
     * message built here.
     */
    fun createBotMessage(messageId: Long, timestamp: Long): MessageEntity =
        MessageEntity(chatBeginTimestamp = messageId, type = 2, timestamp = timestamp, state = 7)

    /**
     * Each tool supplies its own reply logic and reports through the callback.
     */
    suspend fun fetchReply(
        content: String,
        text: String,
        history: List<FileInfo>,
        callback: ImageResultCallback,
    )
}

/*
 * Handles a native ad load result. It clears the requesting flag, marks the message to fold only
 * on success, and then sets quotaCount to 6.
 */
package app.chat.handlers

import androidx.lifecycle.viewModelScope
import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

internal class NativeAdLoadCallback(
    private val model: ChatViewModel,
    private val message: MessageEntity
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        model.isRequesting = false
        if (success) {
            message.needFold = true
        }
        // The write is launched on Main so that it happens on the main thread, whatever thread
        // delivers the callback.
        model.viewModelScope
            .launch(Dispatchers.Main) {
                model.quotaCount.value = 6
            }
    }
}

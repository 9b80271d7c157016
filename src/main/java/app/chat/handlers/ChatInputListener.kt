/*
 * Reacts to the soft keyboard opening and closing on the chat screen. On open it shows the input
 * count hint only while the input field is empty. On close it drops focus from the input field and
 * hides the hint. Both cases end with scrollToBottom(false).
 */
package app.chat.handlers

import android.view.View
import app.keyboard.KeyboardWatcher
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class ChatInputListener(private val activity: ChatActivity) : KeyboardWatcher.KeyboardListener {
    override fun onKeyboardOpened() {
        val hintCount = activity.hintInputCountText
        if (hintCount != null) {
            val editText = activity.inputEditText
            // A missing field or missing text counts as empty, so the hint is shown.
            val hasText = editText?.text?.isNotEmpty() ?: false
            hintCount.visibility = if (hasText) View.GONE else View.VISIBLE
        }
        activity.scrollToBottom(false)
    }

    override fun onKeyboardClosed() {
        val editText = activity.inputEditText
        editText?.clearFocus()
        val hintCount = activity.hintInputCountText
        if (hintCount != null) {
            hintCount.visibility = View.GONE
        }
        activity.scrollToBottom(false)
    }
}

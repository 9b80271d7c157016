/*
 * Sets the enabled state of the iv_add button from a coroutine. A disabled button is also dimmed,
 * so its state is visible.
 */
package chat.delegate

import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class UpdateAddButtonStateCoroutine(
    private val activity: ChatActivity,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val addButton = activity.findViewById<AppCompatImageView>(R.id.iv_add)
        // If iv_add is not found, nothing changes.
        addButton?.let { button ->
            button.isEnabled = enabled
            if (enabled) {
                button.alpha = 1f
            } else {
                // A disabled button is drawn at 30% opacity, and an enabled one at full opacity.
                button.alpha = 0.3f
            }
        }
    }
}

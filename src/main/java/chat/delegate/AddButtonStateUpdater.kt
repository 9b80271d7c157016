/*
 * Finds the add button in the chat activity and sets its enabled flag, dimming it to 30% opacity
 * when disabled and restoring full opacity when enabled.
 */
package chat.delegate

import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class AddButtonStateUpdater(
    val activity: ChatActivity,
    val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(
        scope: CoroutineScope
    ) {

        // Returns without any change when the layout has no such view.
        val iv =
            activity.findViewById<AppCompatImageView>(
                R.id.iv_add
            ) ?: return

        iv.isEnabled = enabled

        if (enabled) {
            iv.alpha = 1.0f
        } else {
            iv.alpha = 0.3f
        }
    }
}

/*
 * Enables or disables the chat screen's add button, found by the id from NPFog.d. It dims the
 * button to 30% opacity when disabled and restores full opacity when enabled, and does nothing if
 * the view is absent.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import androidx.appcompat.widget.AppCompatImageView

import kotlinx.coroutines.CoroutineScope

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class DocumentToolsDelegateImplUpdateAddButtonStateClosure(
    val activity: ChatActivity,
    val enabled: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val addButton =
            activity.findViewById<AppCompatImageView>(NPFog.d(2140599570)) ?: return
        addButton.isEnabled = enabled
        if (enabled) {
            addButton.alpha = 1f
        } else {
            addButton.alpha = 0.3f
        }
    }
}

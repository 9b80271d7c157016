/*
 * Coroutine body that sets whether the activity's add button is enabled, and shows it at full
 * opacity when enabled and at 0.3 when disabled.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.CoroutineScope
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class YoutubeSummaryDelegateImplUpdateAddButtonStateClosure(
    private val activity: ChatActivity,
    private val enabled: Boolean
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // If the activity's layout has no such view, the closure returns and changes nothing.
        val button = activity.findViewById<AppCompatImageView>(NPFog.d(2140599570)) ?: return

        button.isEnabled = enabled
        if (enabled) {
            button.alpha = 1.0f
        } else {
            button.alpha = 0.3f
        }
    }
}

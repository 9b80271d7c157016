/*
 * Enables or disables the activity's add button and dims it to 30% opacity while it is disabled.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import androidx.appcompat.widget.AppCompatImageView
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal fun updateAddButtonState(activity: ChatActivity, handleRequest: Boolean) {
    // If the view is not in the current layout, the call does nothing.
    val ivAdd = activity.findViewById<AppCompatImageView>(NPFog.d(2140599570)) ?: return
    ivAdd.isEnabled = handleRequest
    if (handleRequest) {
        ivAdd.alpha = 1f
    } else {
        ivAdd.alpha = 0.3f
    }
}

/*
 * Keeps the role page's input area in step with the soft keyboard. Closing the keyboard drops
 * input focus and hides the count hint. Opening it shows the hint only while the input is empty.
 * Both cases refresh the bottom layout.
 */
package role.callbacks

import android.view.View
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.keyboard.KeyboardWatcher

class TextInputCallback(private val activity: RoleActivity) : KeyboardWatcher.KeyboardListener {
    override fun onKeyboardClosed() {
        activity.etInput?.clearFocus()
        activity.tvHintInputCount?.visibility = View.GONE
        activity.updateBottomLayout()
    }

    override fun onKeyboardOpened() {
        activity.tvHintInputCount?.visibility =
            if (activity.etInput?.text.isNullOrEmpty()) View.VISIBLE else View.GONE
        activity.updateBottomLayout()
    }
}

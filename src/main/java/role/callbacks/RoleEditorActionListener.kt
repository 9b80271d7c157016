/*
 * Hands the keyboard's send action on the role input to the activity's openIapPageOrSend.
 */
package role.callbacks

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

class RoleEditorActionListener(
    val activity: RoleActivity,
) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        var consumed = true
        // A key-up event is left unconsumed and does nothing, so a hardware Enter fires only on
        // key down. Every other event is consumed, even when the input's action is not send.
        if (event != null && event.action == KeyEvent.ACTION_UP) {
            consumed = false
        } else if (v.imeOptions == EditorInfo.IME_ACTION_SEND) {
            activity.openIapPageOrSend()
        }
        return consumed
    }
}

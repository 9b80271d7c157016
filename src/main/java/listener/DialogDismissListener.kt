package listener

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

// The chat page's long-press pop-up closed by an action of its own (kind 1: copy, the rate dialog may follow):
// the dim and blur behind it go, the page's dialog flag stays with the action.
class DialogDismissListener(private val activity: ChatActivity, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        activity.isPopShowing = false
        activity.dialogBgView?.visibility = View.GONE
        activity.dialogBlurView?.visibility = View.GONE
        activity.window?.statusBarColor = Color.TRANSPARENT
    }
}

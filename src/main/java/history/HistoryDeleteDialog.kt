/*
 * A confirmation dialog for deleting the selected history rows. Each button dismisses the dialog
 * first and then tells the listener, so with a null listener the buttons only close it.
 */
package history

import android.app.Activity
import android.view.View
import base.BaseDialog
import open.chat.gpt.aichat.bot.free.app.R
import util.setOnClick

// Asks before the selected history rows are deleted.
class HistoryDeleteDialog(activity: Activity, private val listener: Listener?) : BaseDialog(activity) {

    interface Listener {
        fun onCancel()
        fun onConfirmDelete()
    }

    override fun getLayoutId(): Int = R.layout.dialog_history_delete

    override fun bindViews() {
        // Only these two buttons reach the listener. Any other way of closing the dialog calls
        // neither method.
        findViewById<View>(R.id.tv_cancel).setOnClick {
            dismiss()
            listener?.onCancel()
        }
        findViewById<View>(R.id.tv_confirm).setOnClick {
            dismiss()
            listener?.onConfirmDelete()
        }
    }
}

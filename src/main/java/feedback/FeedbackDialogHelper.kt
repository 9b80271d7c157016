package feedback

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import open.chat.gpt.aichat.bot.free.app.R

// The feedback screen's dialogs on their own: choose where an image comes from, and the thanks card.
object FeedbackDialogHelper {
    // which: 0 camera, 1 gallery
    fun showSelectImage(activity: Activity, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity)
            .setItems(arrayOf(activity.getString(R.string.feedback_camera), activity.getString(R.string.feedback_gallery)), listener)
            .show()
    }

    fun showThanks(activity: Activity, listener: DialogInterface.OnDismissListener?) {
        AlertDialog.Builder(activity)
            .setView(R.layout.fbl_dialog_thanks)
            .setOnDismissListener(listener)
            .show()
    }
}

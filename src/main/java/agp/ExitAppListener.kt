package agp

import android.app.Activity
import android.content.DialogInterface

// "Exit" on the failed-start dialog: closes the dialog and the app's task.
class ExitAppListener(private val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finishAffinity()
    }
}

package helper

import android.content.DialogInterface

// Closes the dialog it is set on.
class CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

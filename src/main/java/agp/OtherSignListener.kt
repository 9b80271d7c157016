package agp

import android.content.DialogInterface

// "Use other sign" on the failed-start dialog: closes the dialog.
class OtherSignListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

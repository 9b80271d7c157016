package app.rate

import android.app.Dialog
import android.content.DialogInterface
import util.Logger

// The dismiss listener of the app's dialogs, by kind (1: the reward-ad loading sheet).
class DismissDispatcher(private val dialog: Dialog, private val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface?) {
        Logger.log("dialog dismiss: kind $kind, " + dialog.javaClass.simpleName)
    }
}

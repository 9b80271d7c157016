/*
 * Action that only dismisses the given dialog when it is invoked.
 */
package app.chat.handlers

import android.app.AlertDialog

internal class DismissDialogAction(private val dialog: AlertDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

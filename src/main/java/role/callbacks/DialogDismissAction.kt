/*
 * Wraps an AlertDialog's dismiss as a no-argument function, for use as a click action.
 */
package role.callbacks

import android.app.AlertDialog

class DialogDismissAction(private val dialog: AlertDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

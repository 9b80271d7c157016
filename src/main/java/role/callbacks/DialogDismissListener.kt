/*
 * One dismiss listener serves three cases, chosen by type. Types 0 and 1 restore a RoleActivity
 * after a popup: they hide the dim background and blur view, clear isPopupShowing and reset the
 * status bar colour. Any other value forwards the dismissal to an OptionsDialog's own listener.
 */
package role.callbacks

import android.content.DialogInterface
import android.view.View
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import util.Logger
import open.chat.gpt.aichat.bot.free.app.R
import dialog.OptionsDialog

/**
 * target must match type: a RoleActivity for 0 or 1, an OptionsDialog for anything else. If they
 * do not match, the cast throws inside onDismiss.
 */
class DialogDismissListener(private val target: Any, private val type: Int) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when (type) {
            // Only type 0 also clears the view model's hasDialogShowing flag; type 1 leaves that
            // to its caller.
            0 -> {
                val activity = target as RoleActivity

                activity.isPopupShowing = false
                activity.viewModel.hasDialogShowing = false

                Logger.i("chat_ad, showLongClickPopupView setOnDismissListener hasDialogShowing =  " + activity.viewModel.hasDialogShowing)
                System.gc()
                activity.viewDialogBg?.visibility = View.GONE
                activity.ivDialogBlur?.visibility = View.GONE
                activity.window?.statusBarColor =
                    ContextCompat.getColor(activity, R.color.color_black_main_0C0D0E)
            }

            1 -> {
                val activity = target as RoleActivity
                System.gc()
                activity.isPopupShowing = false
                activity.viewDialogBg?.visibility = View.GONE
                activity.ivDialogBlur?.visibility = View.GONE
                activity.window?.statusBarColor =
                    ContextCompat.getColor(activity, R.color.color_black_main_0C0D0E)
            }

            else -> {
                // The dialog's listener is nullable, so a missing one makes this branch do
                // nothing.
                val dialog = target as OptionsDialog
                dialog.listener?.onDismiss()
            }
        }
    }
}

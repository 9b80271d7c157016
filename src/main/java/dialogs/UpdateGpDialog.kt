/*
 * An alert that sends the user to this app's Play Store page. prepare() must run before show(), or
 * the dialog has no message and no buttons.
 */
package dialogs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import open.chat.gpt.aichat.bot.free.app.R

// Asks the user to update the app from Google Play.
class UpdateGpDialog(val activity: Activity) : AlertDialog(activity) {
    fun prepare() {
        setMessage(activity.getString(R.string.update_gp_message))
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok)) { _, _ ->
            try {
                // Opens the market: link for this package name. If no installed app can handle it,
                // the exception is swallowed and the tap only closes the dialog.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            } catch (_: ActivityNotFoundException) {
            }
        }
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel)) { _, _ -> }
    }
}

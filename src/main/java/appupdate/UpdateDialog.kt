/*
 * Shows the update offer with its store link. A forced offer can be neither dismissed nor put off.
 */
package appupdate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import config.ConfigPrefs

// The in-app update offer: "OK" opens the store page, "Cancel" puts the offer off (the splash counts the starts since).
object UpdateDialog {
    @JvmStatic
    fun show(activity: Activity, marketUrl: String, title: String, info: String, updateVer: Int, force: Boolean) {
        AlertDialog.Builder(activity).run {
            setTitle(title)
            setMessage(info)
            setCancelable(!force)
            // OK first stores updateVer under "update_version", then opens marketUrl.
            setPositiveButton(android.R.string.ok) { _, _ ->
                ConfigPrefs.get(activity).edit().putInt("update_version", updateVer).apply()
                // If no app can open the URL, startActivity throws. The exception is caught so the
                // button click cannot crash the screen.
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Only a non-forced offer gets a Cancel button, which writes a later count of 1.
            if (!force) {
                setNegativeButton(android.R.string.cancel) { _, _ ->
                    ConfigPrefs.setUpdateLaterCount(activity, 1)
                }
            }
            create().show()
        }
    }
}

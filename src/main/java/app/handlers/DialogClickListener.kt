/*
 * Handles a dialog button according to kind. It either forwards the JsResult to R9, or opens this
 * app's store listing and then ends the process. The store intent is pinned to the Play Store
 * package only when a package lookup for it succeeds.
 */
package app.handlers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Process
import android.webkit.JsResult
import com.inmobi.media.R9

class DialogClickListener(val target: Any?, val kind: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> R9.b(target as JsResult?, dialog, which)
            else -> {
                val activity = target as Activity
                try {
                    val intent = Intent("android.intent.action.VIEW")
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=open.chat.gpt.aichat.bot.free.app"))
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    var playStorePackageInfo: PackageInfo? = null
                    try {
                        // A lookup failure is printed and leaves the info null, so the intent
                        // stays unpinned and any app that handles the URL may open it.
                        playStorePackageInfo = activity.packageManager.getPackageInfo("com.android.vending", 8192)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (playStorePackageInfo != null) {
                        intent.setPackage("com.android.vending")
                    }
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // Only ActivityNotFoundException is caught, so any other launch error
                    // propagates and skips the shutdown below.
                    e.printStackTrace()
                }
                // Reached after a successful launch or a caught failure, so the app closes either
                // way.
                Process.killProcess(Process.myPid())
                System.exit(0)
            }
        }
    }
}

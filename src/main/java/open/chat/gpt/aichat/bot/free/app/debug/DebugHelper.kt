package open.chat.gpt.aichat.bot.free.app.debug

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import prefs.PrefsStore
import util.Logger

// Entry to the debug screens: in a debuggable build, or with the debug switch on, a long press on the screen opens DebugActivity.
class DebugHelper {
    fun isOn(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 ||
            PrefsStore.getInstance(context).getBoolean(DebugSettings.switchKey, false)

    fun log(context: Context) {
        if (isOn(context)) {
            Logger.log("#Debug " + context.javaClass.simpleName)
        }
    }

    companion object {
        @JvmStatic
        val instance = DebugHelper()

        @JvmStatic
        fun attach(activity: Activity) {
            if (!instance.isOn(activity)) return
            activity.findViewById<View>(android.R.id.content)?.setOnLongClickListener {
                activity.startActivity(Intent(activity, DebugActivity::class.java))
                true
            }
        }
    }
}

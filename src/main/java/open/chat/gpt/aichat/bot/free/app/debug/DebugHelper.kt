package open.chat.gpt.aichat.bot.free.app.debug

import android.app.Activity
import android.content.Context
import prefs.PrefsStore
import util.Logger

// Debug hook of the screens: when the debug switch is on, it logs the screen or state it is given.
class DebugHelper {
    fun log(context: Context) {
        if (PrefsStore.getInstance(context).getBoolean(DebugSettings.switchKey, false)) {
            Logger.log("#Debug " + context.javaClass.simpleName)
        }
    }

    companion object {
        @JvmStatic
        val instance = DebugHelper()

        @JvmStatic
        fun attach(activity: Activity) = instance.log(activity)
    }
}

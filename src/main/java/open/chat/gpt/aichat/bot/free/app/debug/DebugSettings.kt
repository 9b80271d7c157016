package open.chat.gpt.aichat.bot.free.app.debug

import android.content.Context

// The debug switches' settings: the switch of the debug UI is stored under switchKey.
class DebugSettings(val context: Context) {
    companion object {
        const val switchKey = "pb_debug_switch"

        @Volatile
        private var instance: DebugSettings? = null

        @JvmStatic
        fun getInstance(context: Context): DebugSettings = instance ?: synchronized(this) {
            instance ?: DebugSettings(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun initialize(context: Context) {
            getInstance(context)
        }
    }
}

package open.chat.gpt.aichat.bot.free.app.debug

import android.content.Context
import remoteconfig.RemoteStrings

// Debug hook over the remote settings: a value set on the debug screens wins over the remote one.
object DebugTools {
    var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun get(context: Context, key: String): String = RemoteStrings.get(key, "")
}

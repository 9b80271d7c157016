package image

import android.content.Context
import android.content.pm.ApplicationInfo

object ImageLoader {
    // True when the app is built debuggable.
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}

package image

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap

object ImageLoader {
    // Hears a loaded bitmap (null when none)
    fun interface Callback {
        fun onLoaded(bitmap: Bitmap?)
    }

    // True when the app is built debuggable.
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
}

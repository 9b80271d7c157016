package drawable

import android.content.Context
import android.os.Build

// The device facts the feedback mail carries
object DrawableUtils {
    fun collect(context: Context): String =
        "${context.packageName} ${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE}"
}

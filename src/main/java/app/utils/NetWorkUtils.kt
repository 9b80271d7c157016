package app.utils

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device has a connected network (an answer that failed offline shows the offline bubble). */
object NetWorkUtils {
    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}

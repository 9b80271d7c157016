package app.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

// Whether the device has a connection to the internet.
object NetWorkUtils {
    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

// Stand-in for the maker's ads bridge SDK (ads.bridge.AdsPlugin): user properties, the Flutter channel and init; nothing is sent anywhere.
package ads.bridge

import android.app.Application

object AdsPlugin {
    // Remote user properties (gl_enable ...): none arrive here
    @JvmStatic
    val userProperties: MutableMap<String, Any?> = HashMap()

    // The Flutter side: absent
    @JvmStatic
    var flutterBridge: FlutterBridge? = null

    @JvmStatic
    fun sendToFlutter(channel: String, json: String) {}

    @JvmStatic
    fun initialize(app: Application, debug: Boolean, testDevices: List<String>) {}

    interface FlutterBridge {
        fun notifyAdLoaded(loaded: Boolean, callback: () -> Unit)
    }
}

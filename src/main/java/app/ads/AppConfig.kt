package app.ads

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.chat.RemoteConfig
import org.json.JSONObject

// The ads' settings: remote values when remote config is on (in the JSON of namespace ns, default common_config),
// and their own prefs (extends_data, the click counters).
object AppConfig {
    @JvmStatic
    fun isRemoteConfigEnabled(context: Context): Boolean = RemoteConfig.getInstance().isGetRemoteConfig == "1"

    @JvmStatic
    fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)

    @JvmStatic
    fun getInt(context: Context, ns: String?, key: String, def: Int): Int {
        if (!isRemoteConfigEnabled(context)) return def
        val json = RemoteConfig.getInstance().getString(if (TextUtils.isEmpty(ns)) "common_config" else ns!!, "")
        return try {
            if (json.isEmpty()) def else JSONObject(json).optInt(key, def)
        } catch (e: Exception) {
            def
        }
    }
}

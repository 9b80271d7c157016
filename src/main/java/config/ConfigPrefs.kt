package config

import android.content.Context
import android.content.SharedPreferences

// The config library's preferences: server address, request version, update info and its throttle.
object ConfigPrefs {
    private const val NAME = "config_prefs"

    @JvmStatic
    fun get(context: Context): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun setUpdateLaterCount(context: Context, count: Int) {
        get(context).edit().putInt("update_later_count", count).apply()
    }
}

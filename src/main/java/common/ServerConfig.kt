package common

import android.content.Context
import config.ConfigPrefs

// Writes the config library's defaults on first start.
object ServerConfig {
    @JvmStatic
    fun initDefaults(context: Context) {
        ConfigPrefs.get(context).edit()
            .putInt("update_interval", 5)
            .putLong("last_post_time", 0L)
            .apply()
    }
}

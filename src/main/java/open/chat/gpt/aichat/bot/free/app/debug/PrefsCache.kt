/*
 * Keeps two string preferences cached in memory on top of PrefsStore. Each value is read from the
 * store on its first get, and every set writes through to the store. A single process-wide
 * instance comes from getInstance, which is built on the application context.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import android.content.Context
import prefs.PrefsStore
import util.TimeFormatter

class PrefsCache(val context: Context) {

    var testVip: Boolean? = null
    var testServer: Boolean? = null
    private var secondaryValue: String = ""
    private var primaryValue: String = ""

    // Lazily loads the value from the preference store on first access
    fun getPrimaryValue(): String {
        // An empty cache counts as not loaded, so a stored empty string is read from the store
        // again on every call.
        if (primaryValue.isEmpty()) {
            primaryValue = PrefsStore.getInstance(context).getString(PRIMARY_KEY, "")
        }
        return primaryValue
    }

    fun getSecondaryValue(): String {
        if (secondaryValue.isEmpty()) {
            secondaryValue = PrefsStore.getInstance(context).getString(SECONDARY_KEY, "")
        }
        return secondaryValue
    }

    fun setPrimaryValue(value: String) {
        // The cache is updated before the write, so a later get returns this value without reading
        // the store.
        primaryValue = value
        PrefsStore.getInstance(context).putString(PRIMARY_KEY, primaryValue, false)
    }

    fun setSecondaryValue(value: String) {
        secondaryValue = value
        PrefsStore.getInstance(context).putString(SECONDARY_KEY, secondaryValue, false)
    }

    companion object {
        /**
         * Volatile so the unlocked first check in getInstance sees an instance published by
         * another thread.
         */
        @Volatile
        var instance: PrefsCache? = null

        val BASE_KEY = TimeFormatter.format("", "")
        val EXTRA_KEY = TimeFormatter.format("", "")
        val SECONDARY_KEY = TimeFormatter.format("", "")
        val SPARE_KEY = TimeFormatter.format("", "")
        val PRIMARY_KEY = TimeFormatter.format("", "")
        val ALT_KEY = TimeFormatter.format("", "")
        val LAST_KEY = TimeFormatter.format("", "")
        const val KEY_TEST_VIP = "pb_test_vip"
        const val KEY_TEST_SERVER = "pb_test_server"

        fun getInstance(context: Context): PrefsCache {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from creating two instances.
                instance ?: PrefsCache(context.applicationContext).also { instance = it }
            }
        }
    }
}

/*
 * Wraps one private SharedPreferences file behind a lazily created singleton that holds the
 * application context. Typed getters read with a default, and each write opens its own editor and
 * applies it asynchronously. putString can also record the write time under a key derived from the
 * original one. The static helpers and PrefsStoreHolder all resolve to the same instance.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

// The app's SharedPreferences store. Reads are called both as (key, default) and as (default, key).
class PrefsStore(val context: Context) {
    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun contains(key: String): Boolean = prefs.contains(key)

    fun edit(): SharedPreferences.Editor = prefs.edit()

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    /**
     * Same read with the arguments swapped; overload resolution picks the order from the argument
     * types, as in getInt(0, "count").
     */
    fun getInt(def: Int, key: String): Int = prefs.getInt(key, def)

    /**
     * Any Number default is converted with toLong, so a default of 3.9 becomes 3.
     */
    fun getLong(key: String, def: Number): Long = prefs.getLong(key, def.toLong())

    fun getLong(def: Number, key: String): Long = prefs.getLong(key, def.toLong())

    /**
     * The platform getString result is nullable, and ?: def makes this read always non-null.
     */
    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun setLong(key: String, value: Long) = putLong(key, value)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    // withTime: also keeps when the value was written, under getTimeKey(key)
    fun putString(key: String, value: String, withTime: Boolean) {
        val editor = prefs.edit().putString(key, value)
        // The string and its time go into one editor, so they are applied together; for example,
        // key "name" gets its time under "name_time".
        if (withTime) editor.putLong(getTimeKey(key), System.currentTimeMillis())
        editor.apply()
    }

    operator fun set(key: String, value: String, withTime: Boolean) = putString(key, value, withTime)

    companion object {
        @Volatile
        private var instance: PrefsStore? = null

        val provider = PrefsStoreHolder

        @JvmStatic
        fun getInstance(context: Context): PrefsStore = instance ?: synchronized(this) {
            // Double-checked locking: once set, the volatile read skips the lock. The given
            // context is used only when applicationContext is null.
            instance ?: PrefsStore(context.applicationContext ?: context).also { instance = it }
        }

        @JvmStatic
        fun get(context: Context): PrefsStore = getInstance(context)

        @JvmStatic
        fun getTimeKey(key: String): String = key + "_time"

        @JvmStatic
        fun putInt(store: PrefsStore, key: String, value: Int) = store.putInt(key, value)

        @JvmStatic
        fun putLong(store: PrefsStore, key: String, value: Long) = store.putLong(key, value)

        @JvmStatic
        fun putBoolean(store: PrefsStore, key: String, value: Boolean) = store.putBoolean(key, value)

        @JvmStatic
        fun setBoolean(store: PrefsStore, key: String, value: Boolean) = store.putBoolean(key, value)
    }

    object PrefsStoreHolder {
        @JvmStatic
        fun getInstance(context: Context): PrefsStore = PrefsStore.getInstance(context)

        @JvmStatic
        fun get(context: Context): PrefsStore = PrefsStore.getInstance(context)
    }
}

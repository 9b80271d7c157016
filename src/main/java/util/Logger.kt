/*
 * Wraps android.util.Log behind many aliases that fold into a few calls: debug variants go to
 * Log.d, info to Log.i, errors to Log.e and warnings to Log.w. The fixed tag is used when no tag
 * is given. The object also holds small lookups: ad-unit ids parsed from a remote-config JSON
 * string, a country code taken from the SIM or the locale, and the premium flag, which also serves
 * as the ad-off switch.
 */
package util

import android.content.Context
import android.util.Log

// The app's one logger: every log call of the app ends in android.util.Log.
object Logger {
    private const val TAG = "AppLog"

    @JvmStatic
    var verbose: Boolean = false

    @JvmStatic
    var debuggable: Boolean = false

    /**
     * Kotlin's toString on a null message logs the text "null" instead of throwing.
     */
    @JvmStatic
    fun log(msg: Any?) {
        Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun log(tag: String, msg: Any?) {
        Log.d(tag, msg.toString())
    }

    /**
     * With the default null throwable, no stack trace is added.
     */
    @JvmStatic
    fun d(tag: String, msg: Any?, tr: Throwable? = null) {
        Log.d(tag, msg.toString(), tr)
    }

    @JvmStatic
    fun d(msg: Any?) = log(msg)

    @JvmStatic
    fun debug(msg: Any?) = log(msg)

    @JvmStatic
    fun debug(tag: String, msg: Any?) = log(tag, msg)

    @JvmStatic
    fun i(msg: Any?) {
        Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun info(tag: String, msg: Any?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun logTag(tag: String, msg: Any?) = log(tag, msg)

    @JvmStatic
    fun logWithTag(tag: String, msg: Any?) = log(tag, msg)

    @JvmStatic
    fun logDebug(tag: String, msg: Any?) = log(tag, msg)

    @JvmStatic
    fun logMessage(msg: Any?) = log(msg)

    @JvmStatic
    fun logInfo(msg: Any?) = i(msg)

    /**
     * The label and value are joined with no separator: label "n=" and value 3 log "n=3".
     */
    @JvmStatic
    fun logValue(label: String, value: Any?) = log(label + value)

    /**
     * The throwable's toString (class and message) becomes the message, followed by its stack.
     */
    @JvmStatic
    fun logError(tr: Throwable) {
        Log.e(TAG, tr.toString(), tr)
    }

    @JvmStatic
    fun logError(tag: String, tr: Throwable?) {
        // A null tr logs the message "null" with no stack.
        Log.e(tag, tr.toString(), tr)
    }

    @JvmStatic
    fun error(tr: Throwable) = logError(tr)

    @JvmStatic
    fun error(tag: String, tr: Throwable?) = logError(tag, tr)

    @JvmStatic
    fun logException(tag: String, tr: Throwable?) = logError(tag, tr)

    @JvmStatic
    fun warn(tag: String, tr: Throwable?) {
        // With only a throwable, Log.w logs its stack trace and no separate message.
        Log.w(tag, tr)
    }

    @JvmStatic
    fun w(tag: String, msg: Any?, tr: Throwable? = null) {
        Log.w(tag, msg.toString(), tr)
    }

    @JvmStatic
    fun report(tag: String, tr: Throwable?) = logError(tag, tr)

    @JvmStatic
    fun record(context: Context, msg: Any?) = log(msg)

    // Ad-unit ids remote config gives under a key (a JSON object); none without it, and the units use their own
    @JvmStatic
    fun getAdIds(context: Context, key: String): Map<String, String> {
        val json = app.chat.RemoteConfig.getInstance().getString(key, "")
        return try {
            // Each top-level key maps to its value as a string: {"banner":"x","n":5} gives banner
            // → "x" and n → "5".
            if (json.isEmpty()) emptyMap() else org.json.JSONObject(json).let { o -> o.keys().asSequence().associateWith { o.optString(it) } }
        } catch (e: Exception) {
            emptyMap()
        }
    }

    @JvmStatic
    fun getMap(context: Context, key: String): Map<String, String> = getAdIds(context, key)

    @JvmStatic
    fun getCountry(context: Context): String {
        // as? yields null when the service is missing, and the locale's country is used instead.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? android.telephony.TelephonyManager
        val sim = tm?.simCountryIso
        // Either source is upper-cased with the root locale, so "us" becomes "US" whatever the
        // device language.
        return (if (sim.isNullOrEmpty()) java.util.Locale.getDefault().country else sim).uppercase(java.util.Locale.ROOT)
    }

    @JvmStatic
    fun getCountryCode(context: Context): String = getCountry(context)

    @JvmStatic
    fun isPremium(context: Context): Boolean = app.chat.PremiumStatus.isPremium(context)

    /**
     * Ads are off exactly when the user is premium.
     */
    @JvmStatic
    fun isAdDisabled(context: Context): Boolean = isPremium(context)
}

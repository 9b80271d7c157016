/*
 * Provides the shared state and logic for ad wrappers: a per-day click cap, click recording, and
 * revenue reporting for paid events. isClickLimited and recordClick both decide whether the cap is
 * on in the same way. Each reads is_support_click_limit first from a remote JSON config string and
 * then from the extends_data preference, so the two methods always agree. The count lives in the
 * have_click_ad_times preference, and only isClickLimited resets it when the stored day changes.
 * reportPaidEvent turns an AdValue into a Firebase Analytics bundle and optional callbacks, and
 * uses createRevenueJson for the JSON form. Subclasses supply getAdKey, which prefixes every log
 * line, and getAdUnitId.
 */
package app.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.datastore.preferences.protobuf.AdCallback
import app.chat.RemoteConfig
import com.google.android.gms.ads.AdValue
import com.google.firebase.analytics.FirebaseAnalytics
import app.image.Analytics
import util.Logger
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tracking.AdAnalytics
import tracking.TaiChi

abstract class AdBase {

    /**
     * Caches the closePaidEvent setting. -1 means it has not been read yet; once it is read, only
     * the value 0 lets reportPaidEvent send anything.
     */
    @JvmField
    var paidEventState: Int = -1
    /**
     * True while a load is in flight. onLoadFailed clears it here, and the banner code clears it
     * on load results and on destroy, so a new load can start.
     */
    @JvmField
    var loading: Boolean = false
    /**
     * Receives the load, show, click and impression results. When it is null, every notification
     * is skipped, but logging still happens.
     */
    @JvmField
    var listener: AdCallback? = null

    /**
     * Ends a load that was refused because the click cap was hit. It clears loading so a later
     * load can start, gives the listener a fixed message, and logs the refusal under the ad key.
     */
    fun onLoadFailed(context: Context) {
        loading = false
        val listener: AdCallback? = this.listener
        listener?.onAdLoadFailed("load failed,click limit!")

        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append(getAdKey())
        sb.append(":onAdFailedToLoad load failed,click limit!")
        AdAnalytics.log(context, sb.toString())
    }

    // Returns true once today's ad click count has reached the configured limit
    fun isClickLimited(context: Context): Boolean {
        val ctx = context
        // Stays null until a source actually contains is_support_click_limit. The preference
        // fallback therefore runs only when remote config is disabled, empty, unparsable or lacks
        // the key.
        var isSupport: Boolean? = null

        if (AppConfig.isRemoteConfigEnabled(ctx)) {
            try {
                val configString: String = (if (TextUtils.isEmpty("")) "common_config" else "").let {
                    RemoteConfig.getInstance().getString(it, "")
                }
                if (!TextUtils.isEmpty(configString)) {
                    val json: JSONObject = JSONObject(configString)
                    if (json.has("is_support_click_limit")) {
                        isSupport = json.optBoolean("is_support_click_limit", false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This is the fallback source: an empty string, a parse error or a missing key all turn
        // the cap off.
        if (isSupport == null) {
            val extendsData: String = AppConfig.prefs(ctx).getString("extends_data", "") ?: ""
            isSupport = if (extendsData != "") {
                try {
                    val json: JSONObject = JSONObject(extendsData)
                    if (json.has("is_support_click_limit")) {
                        json.optBoolean("is_support_click_limit", false)
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else {
                false
            }
        }
        // When the cap is disabled, clicks never block loading.
        if (isSupport != true) {
            return false
        }
        // Compares calendar days as yyyy-MM-dd strings in the device time zone. A stored 0 maps to
        // an epoch date that never matches today, so the first check counts as a new day.
        val lastClickStartTime: Long = AppConfig.prefs(ctx).getLong("last_start_click_ad_time", 0L)
        val currentStartTime = System.currentTimeMillis()
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val calendarLast = Date()
        calendarLast.time = lastClickStartTime
        val lastData = format.format(calendarLast)
        val format2 = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val calendarNow = Date()
        calendarNow.time = currentStartTime
        // On a new day the count is reset to 0 and the current time is stored, and this call
        // returns false even if yesterday's clicks reached the cap. Example: after 12 clicks
        // yesterday, the first check today returns false and leaves the count at 0.
        if (lastData != format2.format(calendarNow)) {
            AppConfig.prefs(ctx).edit().putInt("have_click_ad_times", 0).apply()
            AppConfig.prefs(ctx).edit().putLong("last_start_click_ad_time", System.currentTimeMillis()).apply()
            return false
        }
        val times: Int = AppConfig.prefs(ctx).getInt("have_click_ad_times", 0)
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append(getAdKey())
        sb.append(":click times $times")
        AdAnalytics.log(ctx, sb.toString())

        // Both branches read ad_click_times with a default of 10. With a limit of 10, a stored
        // count of 10 or more makes this return true.
        val limit: Int = if (!TextUtils.isEmpty("")) AppConfig.getInt(ctx, "", "ad_click_times", 10) else AppConfig.getInt(ctx, null as String?, "ad_click_times", 10)
        return times >= limit
    }

    /**
     * Adds one to today's click count, but only when the same is_support_click_limit lookup as in
     * isClickLimited says the cap is on. It never checks the day, so a stale count is reset by the
     * next isClickLimited call, not here.
     */
    fun recordClick(context: Context) {
        var isRecordOn: Boolean? = null
        if (AppConfig.isRemoteConfigEnabled(context)) {
            try {
                val configString: String = (if (TextUtils.isEmpty("")) "common_config" else "").let {
                    RemoteConfig.getInstance().getString(it, "")
                }
                if (!TextUtils.isEmpty(configString)) {
                    val json: JSONObject = JSONObject(configString)
                    if (json.has("is_support_click_limit")) {
                        isRecordOn = json.optBoolean("is_support_click_limit", false)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (isRecordOn == null) {
            val extendsData: String = AppConfig.prefs(context).getString("extends_data", "") ?: ""
            isRecordOn = if (extendsData != "") {
                try {
                    val evJson = JSONObject(extendsData)
                    if (evJson.has("is_support_click_limit")) {
                        evJson.optBoolean("is_support_click_limit", false)
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else {
                false
            }
        }
        if (isRecordOn != true) {
            return
        }
        // Example: a stored 9 becomes 10, and after that isClickLimited returns true under the
        // default limit of 10.
        val newCount: Int = AppConfig.prefs(context).getInt("have_click_ad_times", 0) + 1
        AppConfig.prefs(context).edit().putInt("have_click_ad_times", newCount).apply()
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append(getAdKey())
        sb.append(":set clicked times $newCount")
        AdAnalytics.log(context, sb.toString())
    }

    /**
     * Sends one paid event to Firebase Analytics as Ad_Impression_Revenue. It also logs
     * ad_impression when Analytics.adImpressionEnabled is set, and Ad_Impression_Revenue_Pro when
     * the pro flag is on. It then passes the same bundle, and a JSON form, to the AdAnalytics
     * callbacks. Any Throwable is caught and printed, so a failure never reaches the ad SDK's
     * callback.
     */
    fun reportPaidEvent(
        context: Context,
        adValue: AdValue,
        adUnitId: String?,
        mediationAdapter: String?,
        type: String?
    ) {
        try {
            // closePaidEvent is read only once per instance. Any nonzero value silences reporting
            // for the rest of this object's life.
            if (paidEventState == -1) {
                paidEventState = AppConfig.getInt(context, null as String?, "closePaidEvent", 0)
            }
            if (paidEventState == 0) {
                val bundle = Bundle()
                // valueMicros counts millionths of the currency unit, so 1500000 becomes 1.5.
                bundle.putDouble("value", adValue.valueMicros / 1000000.0)
                bundle.putString("currency", "USD")
                bundle.putString("adUnitId", adUnitId)
                bundle.putString("format", type)
                bundle.putString(
                    "precisionType", when (adValue.precisionType) {
                        null -> "Invalid"
                        0 -> "UNKNOWN"
                        1 -> "ESTIMATED"
                        2 -> "PUBLISHER_PROVIDED"
                        3 -> "PRECISE"
                        else -> "Invalid"
                    }
                )
                bundle.putString("adNetwork", mediationAdapter)
                val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                firebaseAnalytics.logEvent("Ad_Impression_Revenue", bundle)
                if (Analytics.adImpressionEnabled) {
                    firebaseAnalytics.logEvent("ad_impression", bundle)
                }
                // The pro flag is read from preferences once and then cached
                var proEnabled = false
                val cachedProEnabled: Boolean? = TaiChi.proEnabled
                if (cachedProEnabled != null) {
                    proEnabled = cachedProEnabled
                } else {
                    // TaiChi.prefs and TaiChi.proEnabled are static caches, so the first report
                    // from any ad fills them for all ads. A later change to taichi_pro_enable is
                    // not seen while proEnabled stays set.
                    if (TaiChi.prefs == null) {
                        TaiChi.prefs = context.getSharedPreferences("sp_tai_chi", 0)
                    }
                    val prefs: SharedPreferences = TaiChi.prefs!!
                    val enabled: Boolean = prefs.getBoolean("taichi_pro_enable", false)
                    TaiChi.proEnabled = enabled
                    proEnabled = enabled
                }
                if (proEnabled) {
                    firebaseAnalytics.logEvent("Ad_Impression_Revenue_Pro", bundle)
                }
                val adLog = AdAnalytics.adLog
                // Both callbacks are optional. The JSON form is built only when a JSON consumer is
                // registered.
                adLog.bundleCallback?.invoke(context, bundle)
                val onPaidEventWithJson = adLog.jsonCallback
                if (onPaidEventWithJson != null) {
                    val json: JSONObject = createRevenueJson(adValue, adUnitId, mediationAdapter, type)
                    onPaidEventWithJson.invoke(json)
                }
                Logger.log("AdLog", bundle)
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    /**
     * Builds the compact revenue record. It can throw JSONException, which the catch in
     * reportPaidEvent absorbs.
     */
    @Throws(JSONException::class)
    fun createRevenueJson(
        adValue: AdValue,
        adUnitId: String?,
        mediationAdapter: String?,
        type: String?
    ): JSONObject {
        val json = JSONObject()
        // Joins the ad key and unit id. Example: key banner and unit u1 give banner_u1_admob.
        json.put("n", "${getAdKey()}_${adUnitId}_admob")
        json.put("a", "p")
        json.put("e1", type)
        json.put("e2", mediationAdapter)
        json.put("e3", "")
        json.put("e4", "")
        json.put("e5", "")
        json.put("ej", "")
        json.put("v", adValue.valueMicros / 1000000.0)
        // The unit id with the current epoch millis appended, so events in different milliseconds
        // get different values.
        json.put("t", "$adUnitId${System.currentTimeMillis()}")
        json.put("cu", adValue.currencyCode)
        json.put("p", "admob")
        return json
    }

    /**
     * A label that prefixes every log line and the JSON name field.
     */
    abstract fun getAdKey(): String

    /**
     * The unit id used when loading and in paid-event reports.
     */
    abstract fun getAdUnitId(context: Context): String
}

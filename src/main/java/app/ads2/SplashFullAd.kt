/*
 * Supplies the ad unit id for the splash interstitial and relays its load and close events to
 * Flutter and to a Kotlin callback. getAdUnitId picks an id from premium status, country, new-user
 * state and AdState.getShowCount, reading a remote map first and a built-in id when that map is
 * empty. For non-premium users it records the result in Analytics.splashFullId. The init block
 * installs a component whose load callbacks report success or failure through
 * AdsPlugin.flutterBridge and whose close callback fires resultChannel. The instance is created
 * only while the SplashFull switch is on.
 */
package app.ads2

import app.image.Analytics
import util.Logger
import android.content.Context
import androidx.datastore.preferences.protobuf.ComponentAdapter
import ads.bridge.AdsPlugin
import app.image.ValueCallback
import app.ads.InterstitialAdapter
import ads.AdState

class SplashFullAd private constructor() : InterstitialAdapter() {

    /**
     * Set by the caller; onAdClose passes true to it, and if it is null the close is only logged.
     */
    var resultChannel: ValueCallback<Boolean>? = null

    override val name = "SplashFull"

    override fun getAdUnitId(context: Context): String {
        Logger.log("ad_log", "isNewUser = " + AdSwitch.isNewUser)
        val isNewUser = AdSwitch.isNewUser
        // Premium users get an empty string and Analytics.splashFullId is left as it was; for
        // everyone else the id finally chosen is written there by the trailing also.
        val result = if (Logger.isPremium(context)) {
            ""
        } else {
            when (Logger.getCountry(context)) {
                "US" -> {
                    Analytics.splashFullId = "YOUR_SPLASH_FULL_AD_UNIT_ID_US_NEW"
                }

                "DE" -> {
                    Analytics.splashFullId = "YOUR_SPLASH_FULL_AD_UNIT_ID_DE_NEW"
                }

                else -> {
                    Analytics.splashFullId = "YOUR_SPLASH_FULL_AD_UNIT_ID_OTHER_NEW"
                }
            }
            // Old users split by show count: a count of 1 or more reads the plain old key, and a
            // count of 0 reads the _X key. For example, an old US user with count 0 gets the
            // "I_Csk02_X_mg" map or the US_OLD_X fallback, while new users ignore the count.
            when (Logger.getCountry(context)) {
                "DE" -> if (isNewUser) {
                    val map = Logger.getMap(context, "I_CskS02_dg")
                    if (!map.isEmpty()) {
                        // Only the first value in the map's iteration order is used.
                        map.values.first()
                    } else {
                        // de-new splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_DE_NEW"
                    }
                } else if (AdState.getShowCount() >= 1) {
                    val map = Logger.getMap(context, "I_Csk02_dg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // de-old splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_DE_OLD"
                    }
                } else {
                    val map = Logger.getMap(context, "I_Csk02_X_dg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // de-old splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_DE_OLD_X"
                    }
                }

                "US" -> if (isNewUser) {
                    val map = Logger.getMap(context, "I_CskS02_mg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // us-new splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_US_NEW"
                    }
                } else if (AdState.getShowCount() >= 1) {
                    val map = Logger.getMap(context, "I_Csk02_mg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // us-old splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_US_OLD"
                    }
                } else {
                    val map = Logger.getMap(context, "I_Csk02_X_mg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // us-old splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_US_OLD_X"
                    }
                }

                else -> if (isNewUser) {
                    val map = Logger.getMap(context, "I_CskS02")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // 其他地区-new splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_OTHER_NEW"
                    }
                } else if (AdState.getShowCount() >= 1) {
                    val map = Logger.getMap(context, "I_Csk02")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // 其他地区-old splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_OTHER_OLD"
                    }
                } else {
                    val map = Logger.getMap(context, "I_Csk02_X")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // 其他地区-old splashFull
                        "YOUR_SPLASH_FULL_AD_UNIT_ID_OTHER_OLD_X"
                    }
                }
            }.also { Analytics.splashFullId = it }
        }
        return result
    }

    init {
        // The component is assigned once per instance, and getInstance keeps a single instance, so
        // these callbacks are set up once per process.
        component = object : ComponentAdapter {

            override fun onAdLoaded() {
                Logger.logMessage("ad_log flutter  SplashFull onAdLoaded")
                // The safe call skips the report when no Flutter bridge is attached; the empty
                // lambda ignores any reply.
                AdsPlugin.flutterBridge?.notifyAdLoaded(true) {}
            }

            override fun onAdLoadFailed(error: String) {
                Logger.logMessage("ad_log flutter  SplashFull onAdLoadFailed")
                AdsPlugin.flutterBridge?.notifyAdLoaded(false) {}
            }

            // Show results are only logged, not forwarded.
            override fun onAdShow(result: Boolean) {
                Logger.logMessage("ad_log flutter  SplashFull onAdShow")
            }

            override fun onAdClose() {
                Logger.logMessage("ad_log flutter  SplashFull onAdClose")
                resultChannel?.accept(true)
            }
        }
    }

    companion object {

        @Volatile
        private var instance: SplashFullAd? = null

        fun getInstance(context: Context): SplashFullAd? {
            // The switch is checked on every call: while it is off the caller gets null even if an
            // instance already exists, and no instance is created.
            return if (AdSwitch.isAdEnabled("SplashFull")) {
                instance ?: synchronized(this) {
                    instance ?: SplashFullAd().also { instance = it }
                }
            } else {
                null
            }
        }
    }
}

/*
 * Lazily created single interstitial for chat. isReady gates every step on a user property and
 * AdSwitch, and loadAd also refuses while BaseAd.isWithinInterval holds; showAd skips that
 * interval check when super.canShow is false. loadAd reports an already loaded ad to listeners,
 * waits on a load in flight, or builds an InterstitialConfig wired to this.callback and starts it.
 * showAd adds a ChatAdCloseListener, shows the ad, marks it shown and stamps the last show time,
 * which the listener stamps again on close. showAd does nothing unless super.canShow is already
 * true, so loadAd must come first.
 */
package app.ads2

import app.ad.listeners.AdListener2
import ads.bridge.AdsPlugin
import util.Logger
import android.app.Activity
import android.content.Context
import app.ad.formats.BaseAd
import app.ad.formats.InterstitialAd2
import app.ad.formats.InterstitialConfig
import java.lang.ref.WeakReference
import prefs.PrefsStore
import util.DrawableUtils

class ChatFullAd private constructor(private val appContext: Context) : InterstitialAd2(appContext) {

    companion object {
        @Volatile
        var instance: ChatFullAd? = null
            private set

        fun getInstance(context: Context): ChatFullAd {
            return instance ?: synchronized(this) {
                instance ?: ChatFullAd(context).also { instance = it }
            }
        }
    }

    override fun addListener(listener: AdListener2?) {
        super.addListener(listener)
    }

    fun registerListener(listener: AdListener2) {
        super.addListener(listener)
    }

    // Stops a pending load and forgets the shown state
    fun resetState() {
        loading = false
        shown = false
    }

    /**
     * True only when the ad is enabled, outside the show interval, and the base class reports it
     * can show.
     */
    fun canShowAd(activity: Activity): Boolean {
        if (!isReady()) return false
        if (BaseAd.isWithinInterval(activity)) {
            Logger.logInfo("#chat_ad, InFullAdTimeInterval")
            return false
        }
        return super.canShow(activity)
    }

    fun loadAd(activity: Activity) {
        if (!isReady()) {
            com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("#chat_ad,ChatFull reuseLoadAd return, isOpenThisAd = ", isReady())
            return
        }
        if (BaseAd.isWithinInterval(activity)) {
            Logger.logInfo("#chat_ad,ChatFull InFullAdTimeInterval")
            return
        }
        if (isReady() && !BaseAd.isWithinInterval(activity)) {
            activityRef = WeakReference(activity)
            // There are three cases: a ready ad is announced through notifyListenersLoaded, a load
            // in flight is only logged, and otherwise a new load starts.
            if (super.canShow(activity)) {
                logLoadedState()
                notifyListenersLoaded()
            } else if (loading) {
                logLoadingState()
            } else {
                logStartLoad()
                notifyListenersImpression()
                if (isReady()) {
                    loading = true
                    val config = this.interstitialConfig
                    // The config is built only when interstitialConfig is null and is reused after
                    // that, so a change in isNewUser or country affects the ad unit id only when a
                    // new config is built.
                    if (config == null) {
                        val adUnitId = getAdUnitId(activity)
                        val newConfig = InterstitialConfig(adUnitId)
                        newConfig.listener = this.callback
                        interstitialConfig = newConfig
                    }
                    this.interstitialConfig?.load(activity)
                }
            }
        }
    }

    fun showAd(activity: Activity) {
        if (!isReady()) {
            com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("#chat_ad,ChatFull reuseShowAd return, isOpenThisAd = ", isReady())
            return
        }
        if (super.canShow(activity)) {
            // Registered before showing so that the close callback can stamp the close time.
            super.addListener(ChatAdCloseListener(activity))
            if (isReady() && !BaseAd.isWithinInterval(activity)) {
                activityRef = WeakReference(activity)
                if (super.canShow(activity)) {
                    this.interstitialConfig?.show(activity)
                    shown = true
                    // Keeps show timestamps strictly increasing
                    var newShowTime = System.currentTimeMillis()
                    val lastTimestamp = DrawableUtils.lastTimestamp
                    if (newShowTime > lastTimestamp) {
                        DrawableUtils.lastTimestamp = newShowTime
                    } else {
                        // For example, with a last stamp of 5000 and a clock reading of 4990, the
                        // new show time becomes 5001.
                        newShowTime = lastTimestamp + 1
                        DrawableUtils.lastTimestamp = newShowTime
                    }
                    BaseAd.lastShowTime = newShowTime
                    PrefsStore.putLong(PrefsStore.getInstance(activity), "ad_pl_lsft", newShowTime)
                } else if (loading) {
                    logLoadingState()
                } else {
                    logShowedNoAd()
                }
            }
        }
    }

    override fun getAdName(): String = "ChatFull"

    override fun getAdUnitId(context: Context): String {
        Logger.logDebug("ad_log", "isNewUser = ${AdSwitch.isNewUser}")
        if (Logger.isAdDisabled(context)) return ""

        val country = Logger.getCountry(context)

        // Picks an ad-id key by country (US, DE or other) and by AdSwitch.isNewUser, then takes
        // the first value of the returned map; an empty map falls back to a fixed string for the
        // same branch. For example, "DE" with isNewUser true looks up "I_CohS02_dg". When ads are
        // disabled it returns an empty string before any lookup.
        return when (country) {
            "US" -> ((if (AdSwitch.isNewUser) Logger.getAdIds(context, "I_CohS02_mg") else Logger.getAdIds(context, "I_Coh02_mg")).values.firstOrNull())
            "DE" -> ((if (AdSwitch.isNewUser) Logger.getAdIds(context, "I_CohS02_dg") else Logger.getAdIds(context, "I_Coh02_dg")).values.firstOrNull())
            else -> ((if (AdSwitch.isNewUser) Logger.getAdIds(context, "I_CohS02") else Logger.getAdIds(context, "I_Coh02")).values.firstOrNull())
        } ?: (if (country == "US") {
            if (AdSwitch.isNewUser) "YOUR_AD_UNIT_ID_I_CohS02_mg" else "YOUR_AD_UNIT_ID_I_Coh02_mg"
        } else if (country == "DE") {
            if (AdSwitch.isNewUser) "YOUR_AD_UNIT_ID_I_CohS02_dg" else "YOUR_AD_UNIT_ID_I_Coh02_dg"
        } else {
            if (AdSwitch.isNewUser) "YOUR_AD_UNIT_ID_I_CohS02" else "YOUR_AD_UNIT_ID_I_Coh02"
        })
    }

    override fun isReady(): Boolean {
        // Only the exact string "Y" for "gl_enable" lets the ad continue; null or any other value
        // makes isReady false before AdSwitch is asked.
        val isAdjustAd = "Y" != AdsPlugin.userProperties["gl_enable"] as String?
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAd)
        if (isAdjustAd) return false
        return AdSwitch.isAdEnabled("ChatFull")
    }
}

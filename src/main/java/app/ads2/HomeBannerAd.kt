/*
 * Single adaptive banner for the home screen. loadAndShowAd sizes the LinearLayout to an anchored
 * adaptive banner and creates the BannerConfig once. It then attaches an ad view it already holds,
 * logs a load still in flight, or starts a load with a LoadingHider that hides the loading view on
 * hideLoading. destroy clears the container, config, listeners and the singleton.
 */
package app.ads2

import util.Logger
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import app.ad.formats.BannerAd
import app.ad.formats.BannerConfig
import java.lang.ref.WeakReference
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdSize

class HomeBannerAd private constructor(context: Context) : BannerAd(context) {

    private var isShowing: Boolean = false
    /**
     * Set from outside; LoadingHider cancels this animation and removes loadingView from the
     * container.
     */
    var loadingAnimation: LottieAnimationView? = null
    var loadingView: View? = null
    private var loadingHelper: LoadingHider? = null

    companion object {
        @SuppressLint(value = ["StaticFieldLeak"])
        @Volatile
        private var instance: HomeBannerAd? = null

        fun setBannerSize(activity: Activity, layout: LinearLayout?) {
            val context = activity.applicationContext
            val windowManager = activity.windowManager
            val defaultDisplay = windowManager.defaultDisplay
            val displayMetrics = DisplayMetrics()
            defaultDisplay.getMetrics(displayMetrics)
            // Width is converted to dp. For example, 1080 px at density 2.625 gives 411 dp, and
            // the banner's dp size is scaled back to pixels the same way.
            val dpWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, dpWidth)
            // Only existing layout params are written; a null layout or null params leaves the
            // size untouched.
            layout?.layoutParams?.height = (adSize.height * displayMetrics.density).toInt()
            layout?.layoutParams?.width = (adSize.width * displayMetrics.density).toInt()
        }

        fun getInstance(context: Context): HomeBannerAd {
            return instance ?: synchronized(this) {
                instance ?: HomeBannerAd(context).also { instance = it }
            }
        }
    }

    override fun getAdName(): String = "HOMEBanner"

    override fun getAdUnitId(context: Context): String {
        Logger.logDebug("ad_log", "isNewUser = ${AdSwitch.isNewUser}")

        if (Logger.isAdDisabled(context)) return ""
        val country = Logger.getCountry(context)

        // Uses the same country and new-user key choice as the chat interstitial, but with B_Msa
        // keys. For example, "US" with isNewUser false looks up "B_Msa01_mg" and falls back to a
        // fixed string when the map is empty.
        return when (country) {
            "US" -> ((if (AdSwitch.isNewUser) Logger.getAdIds(context, "B_MsaS01_mg") else Logger.getAdIds(context, "B_Msa01_mg")).values.firstOrNull())
            "DE" -> ((if (AdSwitch.isNewUser) Logger.getAdIds(context, "B_MsaS01_dg") else Logger.getAdIds(context, "B_Msa01_dg")).values.firstOrNull())
            else -> ((if (AdSwitch.isNewUser) Logger.getAdIds(context, "B_MsaS01") else Logger.getAdIds(context, "B_Msa01")).values.firstOrNull())
        } ?: (if (country == "US") {
            if (AdSwitch.isNewUser) "YOUR_AD_UNIT_ID_B_MsaS01_mg" else "YOUR_AD_UNIT_ID_B_Msa01_mg"
        } else if (country == "DE") {
            if (AdSwitch.isNewUser) "YOUR_AD_UNIT_ID_B_MsaS01_dg" else "YOUR_AD_UNIT_ID_B_Msa01_dg"
        } else {
            if (AdSwitch.isNewUser) "YOUR_AD_UNIT_ID_B_MsaS01" else "YOUR_AD_UNIT_ID_B_Msa01"
        })
    }

    override fun isReady(): Boolean {
        return AdSwitch.isAdEnabled("HOMEBanner")
    }

    // Sizes the layout for the banner and shows the held one, or loads one that goes in on load
    fun loadAndShowAd(activity: Activity, layout: LinearLayout) {
        if (!isReady()) return
        activityRef = WeakReference(activity)
        bannerContainer = layout
        setBannerSize(activity, layout)
        // The config is created with the id from the first call; later calls reuse it.
        val config = bannerConfig ?: BannerConfig(getAdUnitId(activity)).also {
            it.listener = callback
            bannerConfig = it
        }
        // An ad view already held goes straight into the layout without a new load.
        if (config.adView != null) {
            config.attachToContainer(activity, layout)
        } else if (loading) {
            logLoadingState()
        } else {
            logStartLoad()
            // The previous LoadingHider is removed first, so only one is registered, and it is
            // tied to the current layout.
            loadingHelper?.let { removeListener(it) }
            loadingHelper = LoadingHider(this, layout).also { addListener(it) }
            // loading is set before the load starts, so a second call during the load only logs.
            loading = true
            config.load(activity)
        }
    }

    fun destroy(context: Context) {
        logDestroy()
        bannerContainer?.removeAllViews()
        bannerContainer = null
        val config = bannerConfig
        config?.listener = null
        config?.destroy(context)
        bannerConfig = null
        loading = false
        clearListeners()
        instance = null
    }
}

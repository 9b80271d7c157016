/*
 * Wraps one adaptive AdMob banner on top of AdBase's click cap. load refuses when a load is
 * running or a banner already exists, and otherwise checks the cap. It then builds an AdView whose
 * BannerAdListener stores the view in adView on success. attachToContainer moves that stored view
 * into a layout, and destroy releases it so load can run again. This class is cast to BannerAdBase
 * in several places, so subclasses must also be of that type.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import banner.BannerAdBase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import tracking.AdAnalytics

abstract class BannerAd : AdBase() {

    /**
     * Set only after a load succeeds; while it is non-null, load returns early until destroy
     * clears it.
     */
    @JvmField
    var adView: AdView? = null

    /**
     * Destroys the SDK view, drops the reference and clears loading. If an exception occurs, it
     * still clears loading and logs the error.
     */
    fun destroy(context: Context) {
        try {
            loading = false
            val adView = this.adView
            adView?.destroy()

            this.adView = null

            val adLog = AdAnalytics.adLog
            val sb = StringBuilder().apply {
                append((this@BannerAd as BannerAdBase).adKey)
                append(":destroy")
            }
            AdAnalytics.log(context, sb.toString())
        } catch (e: Exception) {
            loading = false
            AdAnalytics.logError(context, e)
        }
    }

    // Loads an adaptive banner; BannerAdListener keeps it and tells the listener
    fun load(activity: Activity) {
        // Blocks double loads; the listener's callbacks or destroy reset these flags.
        if (loading || adView != null) return
        val context = activity.applicationContext
        if (isClickLimited(context)) {
            onLoadFailed(context)
            return
        }
        // Set before loadAd so that a second call during loading returns early.
        loading = true
        val view = AdView(activity)
        view.setAdSize(computeAdSize(activity))
        view.setAdUnitId(getAdUnitId(context))
        view.adListener = BannerAdListener(this as BannerAdBase, view, context)
        view.loadAd(AdRequest.Builder().build())
    }

    /**
     * Does nothing when no banner is loaded. A view can have only one parent, so the banner is
     * first detached by clearing its old parent. If anything fails, the banner is destroyed and
     * the listener is told false.
     */
    fun attachToContainer(context: Context, container: ViewGroup) {
        try {
            adView?.let { view ->
                val parent = view.parent as ViewGroup?
                parent?.removeAllViews()
                container.removeAllViews()
                container.addView(view)
                listener?.onAdShowResult(true)
            }
        } catch (e: Exception) {
            AdAnalytics.logError(context, e)
            destroy(context)
            listener?.onAdShowResult(false)
        }
    }

    companion object {
        @JvmStatic
        fun computeAdSize(activity: Activity): AdSize {
            val context = activity.applicationContext
            val defaultDisplay = activity.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            defaultDisplay.getMetrics(outMetrics)
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (outMetrics.widthPixels / outMetrics.density).toInt())
            AdAnalytics.log(context, "${adSize.getWidthInPixels(context)} # ${adSize.getHeightInPixels(context)}")
            AdAnalytics.log(context, "${adSize.width} # ${adSize.height}")
            return adSize
        }
    }
}

package app.ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import banner.BannerAdBase
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import tracking.AdAnalytics

abstract class BannerAd : AdBase() {

    @JvmField
    var adView: AdView? = null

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

    fun attachToContainer(context: Context, container: ViewGroup) {
        try {
            adView?.let { view ->
                val parent = view.parent as ViewGroup?
                parent?.removeAllViews()
                container.removeAllViews()
                container.addView(view)
                listener?.j(true)
            }
        } catch (e: Exception) {
            AdAnalytics.logError(context, e)
            destroy(context)
            listener?.j(false)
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

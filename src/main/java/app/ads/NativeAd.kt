/*
 * Loads one native ad through an AdLoader.Builder supplied by the caller and, once one is held,
 * inflates layoutId into a container. The loaded ad is kept in nativeAd and reported to the base
 * class's listener. NativeLoadCallback handles load failures and clicks for this unit, and destroy
 * releases the ad.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import tracking.AdAnalytics

// One native-ad unit: loads through AdLoader and shows in the layout layoutId.
open class NativeAd(@JvmField val adUnitId: String, @JvmField val layoutId: Int) : AdBase() {
    @JvmField
    var nativeAd: com.google.android.gms.ads.nativead.NativeAd? = null
    @JvmField
    var displayCount: Int = 1
    @JvmField
    val tag: String = "Native"

    override fun getAdKey(): String = tag

    override fun getAdUnitId(context: Context): String = adUnitId

    fun configureBuilder(activity: Activity, builder: AdLoader.Builder) {
        // The success block clears loading and keeps the ad; the request goes out at once with a
        // default AdRequest.
        builder.forNativeAd {
            loading = false
            nativeAd = it
            listener?.onAdLoaded()
        }.build().loadAd(AdRequest.Builder().build())
    }

    fun attachToContainer(activity: Activity, container: ViewGroup) {
        // Without a loaded ad, the container is left untouched and no show result is reported.
        if (nativeAd == null) return
        try {
            container.removeAllViews()
            LayoutInflater.from(activity).inflate(layoutId, container, true)
            listener?.onAdShowResult(true)
        } catch (e: Exception) {
            AdAnalytics.logError(activity, e)
            destroy(activity)
            listener?.onAdShowResult(false)
        }
    }

    fun show(activity: Activity, container: ViewGroup) = attachToContainer(activity, container)

    fun destroy(context: Context) {
        // The SDK ad is destroyed before its reference is dropped.
        nativeAd?.destroy()
        nativeAd = null
        loading = false
        AdAnalytics.log(context, "$tag:destroy")
    }
}

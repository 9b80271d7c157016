/*
 * Loads and shows one interstitial ad and fans its events out to two receivers: the base class's
 * listener and the optional ComponentAdapter. load refuses parallel or repeated loads and installs
 * the show callbacks once an ad arrives. show presents the held ad. destroy drops the ad so the
 * next load can fetch another.
 */
package app.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import tracking.AdAnalytics
import androidx.datastore.preferences.protobuf.ComponentAdapter

// One interstitial unit over the SDK's InterstitialAd.
open class InterstitialAdapter(@JvmField val adUnitId: String? = null) : AdBase() {
    @JvmField
    var interstitialAd: InterstitialAd? = null

    // The owner's event listener (the splash unit's)
    var component: ComponentAdapter? = null

    open val name: String = ""

    val adData: InterstitialAd? get() = interstitialAd

    override fun getAdKey(): String = "Interstitial"

    /**
     * A null unit id becomes an empty string.
     */
    override fun getAdUnitId(context: Context): String = adUnitId ?: ""

    fun load(activity: Activity) {
        // This returns silently while a load runs or an ad is held, so callers may call load
        // repeatedly; neither receiver is told.
        if (loading || interstitialAd != null) return
        val context = activity.applicationContext
        // When isClickLimited is true, no request is made and only the base class's onLoadFailed
        // runs; listener and component get no onAdLoadFailed here.
        if (isClickLimited(context)) {
            onLoadFailed(context)
            return
        }
        loading = true
        // The application context, not the activity, is captured for analytics and click records
        // in the callbacks below.
        InterstitialAd.load(activity, getAdUnitId(context), AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                loading = false
                interstitialAd = ad
                // Paid events go through PaidEventListener, which gets this unit, the context and
                // the ad.
                ad.onPaidEventListener = PaidEventListener(this@InterstitialAdapter, context, ad)
                ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdClicked() { recordClick(context); listener?.onAdClicked() }
                    override fun onAdImpression() { listener?.onAdImpression() }
                    override fun onAdShowedFullScreenContent() { listener?.onAdShowResult(true); component?.onAdShow(true) }
                    // A failed show drops the ad first, so the next load call is not blocked by
                    // it.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) { destroy(); listener?.onAdShowResult(false); component?.onAdShow(false) }
                    override fun onAdDismissedFullScreenContent() { listener?.onAdClosed(); component?.onAdClose() }
                }
                AdAnalytics.log(context, getAdKey() + ":onAdLoaded")
                listener?.onAdLoaded()
                component?.onAdLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                loading = false
                AdAnalytics.log(context, getAdKey() + ":onAdFailedToLoad " + loadAdError.message)
                listener?.onAdLoadFailed(loadAdError.message)
                component?.onAdLoadFailed(loadAdError.message)
            }
        })
    }

    fun show(activity: Activity) {
        // With no ad held this does nothing; outcomes arrive only through the callbacks installed
        // in load.
        interstitialAd?.show(activity)
    }

    fun release() = destroy()

    fun destroy() {
        // Detaching the callback first keeps a dropped ad from reporting further events to this
        // unit.
        interstitialAd?.fullScreenContentCallback = null
        interstitialAd = null
        loading = false
    }
}

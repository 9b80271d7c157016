/*
 * Writes into the shared OpenAdUnit.instance rather than a unit passed in, so every load result
 * lands on that one unit.
 */
package app.ads2

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import tracking.AdAnalytics

// The app-open unit's load result: keeps the ad and tells the unit's callback.
class OpenAdLoadCallback(private val context: Context) : AppOpenAd.AppOpenAdLoadCallback() {
    override fun onAdLoaded(ad: AppOpenAd) {
        val unit = OpenAdUnit.instance
        unit.isLoading = false
        unit.appOpenAd = ad
        AdAnalytics.log(context, "OpenAd:onAdLoaded")
        unit.adCallback?.onAdLoaded()
    }

    /**
     * Failure only clears isLoading, so any ad the unit already holds stays in place.
     */
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        val unit = OpenAdUnit.instance
        unit.isLoading = false
        AdAnalytics.log(context, "OpenAd:onAdFailedToLoad " + loadAdError.message)
        unit.adCallback?.onAdLoadFailed(loadAdError.message)
    }
}

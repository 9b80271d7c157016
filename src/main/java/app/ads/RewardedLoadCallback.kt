/*
 * Completes a rewarded load for one RewardedAd unit. Success stores the ad, installs the given
 * RewardedShowCallback and a paid-event reporter, then tells the unit's listener. Failure clears
 * both loading and any stored ad.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import tracking.AdAnalytics

class RewardedLoadCallback(
    private val config: app.ads.RewardedAd,
    private val context: Context,
    private val showCallback: RewardedShowCallback
) : RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        config.loading = false
        config.rewardedAd = ad
        ad.fullScreenContentCallback = showCallback
        // Each paid event is reported with the unit id, the mediation adapter class if the
        // response info has one, and the REWARDED label.
        ad.onPaidEventListener = OnPaidEventListener {
            config.reportPaidEvent(context, it, config.adUnitId, ad.responseInfo?.mediationAdapterClassName, "REWARDED")
        }
        AdAnalytics.log(context, config.getAdKey() + ":onAdLoaded")
        config.listener?.onAdLoaded()
    }

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        config.loading = false
        config.rewardedAd = null
        AdAnalytics.log(context, config.getAdKey() + ":onAdFailedToLoad " + loadAdError.message)
        config.listener?.onAdLoadFailed(loadAdError.message)
    }
}

/*
 * Forwards AdMob paid events for one interstitial to its owner's reportPaidEvent, tagged as
 * INTERSTITIAL. The unit id comes from the owner. The ad network is the mediation adapter class
 * named in the ad's response info, read when the event fires.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd

class PaidEventListener(
    @JvmField val owner: InterstitialAdapter,
    @JvmField val applicationContext: Context, 
    @JvmField val interstitialAd: InterstitialAd
) : OnPaidEventListener {
    override fun onPaidEvent(adValue: AdValue) {
        val ownerAd = owner
        val targetAd = interstitialAd
        val appContext = applicationContext
        
        val unitId = ownerAd.getAdUnitId(appContext)
        val adNetwork = targetAd.getResponseInfo().mediationAdapterClassName
        
        ownerAd.reportPaidEvent(appContext, adValue, unitId, adNetwork, "INTERSTITIAL")
    }
}

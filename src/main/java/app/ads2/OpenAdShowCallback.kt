package app.ads2

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

// The app-open ad on screen: relays to the unit's callback; a failed show or a close frees the unit.
class OpenAdShowCallback(private val context: Context) : FullScreenContentCallback() {
    override fun onAdClicked() {
        OpenAdUnit.instance.recordClick(context)
        OpenAdUnit.instance.adCallback?.onAdClicked()
    }

    override fun onAdImpression() {
        OpenAdUnit.instance.adCallback?.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        OpenAdUnit.instance.adCallback?.onAdShowResult(true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        OpenAdUnit.instance.resetAd(context)
        OpenAdUnit.instance.adCallback?.onAdShowResult(false)
    }

    override fun onAdDismissedFullScreenContent() {
        OpenAdUnit.instance.adCallback?.onAdClosed()
    }
}

package app.ads2

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

// The app-open ad on screen: relays to the unit's callback; a failed show or a close frees the unit.
class OpenAdShowCallback(private val context: Context) : FullScreenContentCallback() {
    override fun onAdClicked() {
        OpenAdUnit.instance.recordClick(context)
        OpenAdUnit.instance.adCallback?.e()
    }

    override fun onAdImpression() {
        OpenAdUnit.instance.adCallback?.g()
    }

    override fun onAdShowedFullScreenContent() {
        OpenAdUnit.instance.adCallback?.j(true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        OpenAdUnit.instance.resetAd(context)
        OpenAdUnit.instance.adCallback?.j(false)
    }

    override fun onAdDismissedFullScreenContent() {
        OpenAdUnit.instance.adCallback?.f()
    }
}

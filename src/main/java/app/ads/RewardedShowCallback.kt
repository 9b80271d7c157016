/*
 * Forwards a shown rewarded ad's full-screen events to the unit's listener and counts clicks
 * through recordClick. A failed show destroys the unit's ad so another can be loaded.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedShowCallback(private val config: RewardedAd, private val context: Context) : FullScreenContentCallback() {
    override fun onAdClicked() {
        config.recordClick(context)
        config.listener?.onAdClicked()
    }

    override fun onAdImpression() {
        config.listener?.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        config.listener?.onAdShowResult(true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        config.destroy()
        config.listener?.onAdShowResult(false)
    }

    override fun onAdDismissedFullScreenContent() {
        config.listener?.onAdClosed()
    }
}

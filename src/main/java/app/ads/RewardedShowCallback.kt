package app.ads

import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedShowCallback(private val config: RewardedAd, private val context: Context) : FullScreenContentCallback() {
    override fun onAdClicked() {
        config.recordClick(context)
        config.listener?.e()
    }

    override fun onAdImpression() {
        config.listener?.g()
    }

    override fun onAdShowedFullScreenContent() {
        config.listener?.j(true)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        config.destroy()
        config.listener?.j(false)
    }

    override fun onAdDismissedFullScreenContent() {
        config.listener?.f()
    }
}

package app.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import tracking.AdAnalytics

class NativeLoadCallback(private val config: NativeAd, private val context: Context) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        config.loading = false
        AdAnalytics.log(context, config.tag + ":onAdFailedToLoad " + loadAdError.message)
        config.listener?.h(loadAdError.message)
    }

    override fun onAdClicked() {
        config.recordClick(context)
        config.listener?.e()
    }

    override fun onAdImpression() {
        config.listener?.g()
    }

    override fun onAdClosed() {
        config.listener?.f()
    }
}

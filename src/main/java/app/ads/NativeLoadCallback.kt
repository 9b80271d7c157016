/*
 * Relays the AdListener events of a native ad load to its NativeAd unit. A failure clears the
 * loading flag and is logged, a click is counted through recordClick, and each event reaches the
 * unit's listener when one is set.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import tracking.AdAnalytics

class NativeLoadCallback(private val config: NativeAd, private val context: Context) : AdListener() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        config.loading = false
        AdAnalytics.log(context, config.tag + ":onAdFailedToLoad " + loadAdError.message)
        config.listener?.onAdLoadFailed(loadAdError.message)
    }

    override fun onAdClicked() {
        config.recordClick(context)
        config.listener?.onAdClicked()
    }

    override fun onAdImpression() {
        config.listener?.onAdImpression()
    }

    override fun onAdClosed() {
        config.listener?.onAdClosed()
    }
}

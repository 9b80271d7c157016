/*
 * Interstitial ad wrapper. Its callback logs ad events and forwards them to listeners, and on
 * close it releases the config so the next load builds a fresh one. canShow requires a loaded ad
 * that is not yet marked shown, and onAdLoaded clears that mark.
 */
package app.ad.formats

import android.content.Context
import androidx.datastore.preferences.protobuf.AdCallback

abstract class InterstitialAd2(context: Context) : BaseAd(context) {
    var loading = false
    var shown = false
    var interstitialConfig: InterstitialConfig? = null
    val callback = object : AdCallback() {
        override fun onAdClicked() { logClick(); notifyListenersClick() }
        // The release is skipped when the activity reference has been cleared, but the close is
        // still logged and reported.
        override fun onAdClosed() { logClose(this@InterstitialAd2); notifyListenersClosed(this@InterstitialAd2); releaseAd(activityRef?.get() ?: return) }
        override fun onAdImpression() { logImpression() }
        override fun onAdLoadFailed(error: String?) {
            loading = false
            logLoadFailed("load failed! errorMsg = $error")
            notifyListenersFailed()
        }
        override fun onAdLoaded() {
            shown = false
            loading = false
            logLoadSuccess()
            notifyListenersLoaded()
        }
        override fun onAdShowResult(success: Boolean) { logShowResult(success); notifyListenersShowResult(success) }
    }
    open fun canShow(context: Context): Boolean {
        return this.isReady() && interstitialConfig?.interstitialAd != null && !shown
    }
    fun releaseAd(context: Context) {
        // Clears the listener before destroy(), then drops the config and resets loading, so a
        // later load starts with no config.
        interstitialConfig?.listener = null
        interstitialConfig?.destroy()
        interstitialConfig = null
        loading = false
    }
}

/*
 * Forwards the full-screen lifecycle events of a shown interstitial to the mediation callback of
 * its BaseCEAdxInterstitial owner. Each override runs the superclass method, logs the event with
 * the owner's tag, and then calls the matching mediation method on the callback from
 * getMediationAdCallback when that callback is non-null. The callback is looked up on every event
 * rather than cached, so events that arrive before it is set are logged but not forwarded.
 */
package com.meta.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ec.TimeFormatter;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {

    /**
     * Owner that supplies the tag and the callback; it is fixed at construction.
     */
    public final BaseCEAdxInterstitial interstitial;

    public InterstitialFullScreenCallback(BaseCEAdxInterstitial interstitial){
        this.interstitial = interstitial;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        TimeFormatter.getInstance().log(interstitial.getTag() + ":onAdClicked");
        if (interstitial.getMediationInterstitialAdCallback() != null){
            interstitial.getMediationInterstitialAdCallback().reportAdClicked();
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        TimeFormatter.getInstance().log(interstitial.getTag() + ":onAdDismissedFullScreenContent");
        if (interstitial.getMediationInterstitialAdCallback() != null){
            // Dismissal maps only to onAdClosed.
            interstitial.getMediationInterstitialAdCallback().onAdClosed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        TimeFormatter.getInstance().log(interstitial.getTag() + ":onAdFailedToShowFullScreenContent");
        if (interstitial.getMediationInterstitialAdCallback() != null){
            // Passes the SDK's AdError through unchanged.
            interstitial.getMediationInterstitialAdCallback().onAdFailedToShow(adError);
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TimeFormatter.getInstance().log(interstitial.getTag() + ":onAdImpression");
        if (interstitial.getMediationInterstitialAdCallback() != null){
            interstitial.getMediationInterstitialAdCallback().reportAdImpression();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        TimeFormatter.getInstance().log(interstitial.getTag() + ":onAdShowedFullScreenContent");
        if (interstitial.getMediationInterstitialAdCallback() != null){
            interstitial.getMediationInterstitialAdCallback().onAdOpened();
        }
    }
}

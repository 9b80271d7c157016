/*
 * Relays the full-screen lifecycle events of a shown interstitial to the mediation interstitial
 * callback of the BaseCEAdxInterstitial it was built with. Each override calls the superclass, logs
 * the event with the owner's tag, and then forwards it to the callback returned by
 * getMediationInterstitialAdCallback. The forward is skipped when that callback is null. The
 * callback is fetched anew on every event, so a value set on the owner after this listener was
 * created is still used.
 */
package com.meta.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ec.TimeFormatter;

public final class InterstitialFullScreenListener extends FullScreenContentCallback {

    /**
     * Owner whose tag and callback are read on each event; it is fixed at construction.
     */
    public final BaseCEAdxInterstitial interstitial;

    public InterstitialFullScreenListener(BaseCEAdxInterstitial interstitial){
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
            // The SDK's AdError is passed through unchanged.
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
            // A shown ad maps to onAdOpened; impressions and clicks are reported separately by the
            // overrides above.
            interstitial.getMediationInterstitialAdCallback().onAdOpened();
        }
    }
}

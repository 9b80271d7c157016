/*
 * Attached in BaseCEAdxRewarded.onAdLoaded, it relays the full-screen events of the loaded
 * rewarded ad to the callback that onSuccess returned, read through getRewardedCallback on each
 * event. Every override logs the event under the owner's tag and skips forwarding while that
 * callback is null. Showing maps to onAdOpened then onVideoStart, and dismissal maps to
 * onVideoComplete then onAdClosed. Earned rewards are not handled here but by the listener passed
 * to show in showAd.
 */
package com.meta.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ec.TimeFormatter;

public final class AdxRewardedFullScreenListener extends FullScreenContentCallback {

    /**
     * Owner whose callback is fetched on each event; it is fixed at construction.
     */
    public final BaseCEAdxRewarded rewarded;

    public AdxRewardedFullScreenListener(BaseCEAdxRewarded rewarded){
        this.rewarded = rewarded;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdClicked");
        if (rewarded.getRewardedCallback() != null){
            rewarded.getRewardedCallback().reportAdClicked();
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdDismissedFullScreenContent");
        if (rewarded.getRewardedCallback() != null) {
            // Video completion is reported on every dismissal, ahead of onAdClosed, however much
            // of the ad was watched.
            rewarded.getRewardedCallback().onVideoComplete();
            rewarded.getRewardedCallback().onAdClosed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdFailedToShowFullScreenContent");
        if (rewarded.getRewardedCallback() != null) {
            // Passes the SDK's AdError through unchanged; this override sends no close event.
            rewarded.getRewardedCallback().onAdFailedToShow(adError);
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdImpression");
        if (rewarded.getRewardedCallback() != null) {
            rewarded.getRewardedCallback().reportAdImpression();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdShowedFullScreenContent");
        if (rewarded.getRewardedCallback() != null){
            rewarded.getRewardedCallback().onAdOpened();
            rewarded.getRewardedCallback().onVideoStart();
        }
    }
}

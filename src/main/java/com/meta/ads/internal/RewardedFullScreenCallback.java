/*
 * Relays the full-screen events of a shown rewarded ad to the mediation rewarded callback held by
 * a BaseCEAdRewarded. Each override logs the event under the owner's tag and maps it onto the
 * mediation callback only when getMediationRewardedAdCallback returns non-null. That callback is
 * read from the owner again on every event. Showing maps to onAdOpened then onVideoStart, and
 * dismissal maps to onVideoComplete then onAdClosed, so every ad that is shown and then dismissed
 * reports a full video cycle.
 */
package com.meta.ads.internal;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ec.TimeFormatter;

public final class RewardedFullScreenCallback extends FullScreenContentCallback {

    /**
     * Owner read on every event; it is fixed at construction.
     */
    public final BaseCEAdRewarded rewarded;

    public RewardedFullScreenCallback(BaseCEAdRewarded rewarded){
        this.rewarded = rewarded;
    }


    @Override
    public void onAdClicked() {
        super.onAdClicked();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdClicked");
        if (rewarded.getMediationRewardedAdCallback() != null){
            rewarded.getMediationRewardedAdCallback().reportAdClicked();
        }
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdDismissedFullScreenContent");
        if (rewarded.getMediationRewardedAdCallback() != null) {
            // Video completion is reported on every dismissal, before onAdClosed, whether or not
            // the user watched to the end; this class never reports a reward itself.
            rewarded.getMediationRewardedAdCallback().onVideoComplete();
            rewarded.getMediationRewardedAdCallback().onAdClosed();
        }
    }


    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdFailedToShowFullScreenContent");
        if (rewarded.getMediationRewardedAdCallback() != null) {
            // The SDK's error is passed through unchanged, and this override sends no close or
            // video event.
            rewarded.getMediationRewardedAdCallback().onAdFailedToShow(adError);
        }
    }


    @Override
    public void onAdImpression() {
        super.onAdImpression();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdImpression");
        if (rewarded.getMediationRewardedAdCallback() != null) {
            rewarded.getMediationRewardedAdCallback().reportAdImpression();
        }
    }


    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        TimeFormatter.getInstance().log(rewarded.getTag() + ":onAdShowedFullScreenContent");
        if (rewarded.getMediationRewardedAdCallback() != null){
            rewarded.getMediationRewardedAdCallback().onAdOpened();
            // onVideoStart follows onAdOpened, so the mediation layer sees the ad open before
            // playback starts.
            rewarded.getMediationRewardedAdCallback().onVideoStart();
        }
    }
}

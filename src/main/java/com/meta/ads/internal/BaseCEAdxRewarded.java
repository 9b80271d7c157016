/*
 * Adapts a Google Mobile Ads rewarded ad into a mediation rewarded ad. loadRewardedAd reads an ad
 * unit id from the "parameter" server parameter and calls RewardedAd.load. On success it stores
 * the loaded ad and the callback that the load callback's onSuccess returns. showAd later uses
 * those two fields to show the ad in an Activity and pass on earned rewards. An
 * AdxRewardedFullScreenListener, attached at load time, reads the same callback through
 * getRewardedCallback to relay lifecycle events. A load must succeed before showAd can show
 * anything.
 */
package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ec.TimeFormatter;

public abstract class BaseCEAdxRewarded extends BaseCEAdapter implements MediationRewardedAd {

    /**
     * Set only in onAdLoaded and null until a load succeeds; while it is null, showAd reports a
     * show failure instead of showing.
     */
    private RewardedAd rewardedAd;
    /**
     * Callback returned by onSuccess; it stays null before a successful load, which is why every
     * use of it is null-checked.
     */
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    // Read by the full-screen content callback attached to the loaded ad
    MediationRewardedAdCallback getRewardedCallback() {
        return mediationRewardedAdCallback;
    }

    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        Context context = mediationRewardedAdConfiguration.getContext();
        try {
            Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();
            // A missing key and an empty string both fail the load right away through the isEmpty
            // check below, without calling RewardedAd.load.
            String serverParameter = serverParameters.getString("parameter");

            if(TextUtils.isEmpty(serverParameter)){
                AdError adError = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, getTag() + ": Invalid serverParameter", getTag(), null);
                mediationAdLoadCallback.onFailure(adError);
            }else{
                TimeFormatter.getInstance().log(getTag() + ":load " + serverParameter);
                AdRequest adRequest = new AdRequest.Builder().build();
                // The load is asynchronous; its outcome arrives later through one of the two
                // overrides below, each of which reports to mediationAdLoadCallback.
                RewardedAd.load(context, serverParameter, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        TimeFormatter.getInstance().log(getTag() + ":onAdFailedToLoad");
                        // Keeps the SDK's own error code and prefixes the tag to its message, so
                        // the mediation layer sees the original failure reason.
                        AdError adError = new AdError(loadAdError.getCode(), getTag() + ":" + loadAdError.getMessage(), getTag(), null);
                        mediationAdLoadCallback.onFailure(adError);
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd_) {
                        super.onAdLoaded(rewardedAd_);
                        TimeFormatter.getInstance().log(getTag() + ":onAdLoaded");
                        // The ad and the mediation callback are both stored before the content
                        // callback is attached; the listener reads the callback through
                        // getRewardedCallback rather than holding its own copy.
                        rewardedAd = rewardedAd_;
                        mediationRewardedAdCallback = mediationAdLoadCallback.onSuccess(BaseCEAdxRewarded.this);
                        rewardedAd_.setFullScreenContentCallback(new AdxRewardedFullScreenListener(BaseCEAdxRewarded.this));
                    }
                });
            }
        }catch (Throwable e){
            TimeFormatter.getInstance().log(getTag() + ":load error:" + e.getMessage());
            mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, getTag() + ":load error:" + e.getMessage(), getTag(), null));
        }
    }

    @Override
    public void showAd(Context context) {

        TimeFormatter.getInstance().log(getTag() + ":showAd");
        // rewardedAd.show needs an Activity, so any other context is reported as a show failure
        // with code 0 and never reaches the show call.
        if(!(context instanceof Activity)){
            if (mediationRewardedAdCallback != null){
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(0, getTag() + ": context is not activity", getTag(), null));
            }
            return;
        }
        if (rewardedAd != null) {
            // The reward listener forwards each earned RewardItem unchanged to the mediation
            // callback.
            rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    if (mediationRewardedAdCallback != null){
                        mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
                }
            });
        } else {
            // Reached when showAd runs after a callback exists but no ad is stored; code 9 is
            // passed as it stands.
            if (mediationRewardedAdCallback != null){
                mediationRewardedAdCallback.onAdFailedToShow(new AdError(9, getTag() + ": rewardedAd = null", getTag(), null));
            }
        }
    }
}

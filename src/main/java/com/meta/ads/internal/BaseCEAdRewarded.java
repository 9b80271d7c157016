package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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

public abstract class BaseCEAdRewarded extends BaseCEAdapter implements MediationRewardedAd {
    private RewardedAd                        rewardedAd;
    private MediationRewardedAdCallback       mediationRewardedAdCallback;

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Context context = mediationRewardedAdConfiguration.getContext();
        try {
            Bundle server = mediationRewardedAdConfiguration.getServerParameters();
            String serverParameter = server.getString("parameter");
            if (TextUtils.isEmpty(serverParameter)) {
                AdError error = new AdError(1, getTag() + ": Invalid serverParameter", getTag(), null);
                mediationAdLoadCallback.onFailure(error);
                return;
            }
            // The server parameter carries the ad unit id without its publisher prefix
           serverParameter ="ca-app-pub-"+serverParameter;
            TimeFormatter.getInstance().log(getTag() + ":load " + serverParameter);
            RewardedAd.load(context,serverParameter,new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    super.onAdLoaded(ad);
                    TimeFormatter.getInstance().log(getTag() + ":onAdLoaded");
                    rewardedAd = ad;
                    mediationRewardedAdCallback= mediationAdLoadCallback.onSuccess(BaseCEAdRewarded.this);
                    ad.setFullScreenContentCallback(new RewardedFullScreenCallback(BaseCEAdRewarded.this));
                }
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    TimeFormatter.getInstance().log(BaseCEAdRewarded.this.getTag() + ":onAdFailedToLoad");
                    AdError error = new AdError(loadAdError.getCode(), BaseCEAdRewarded.this.getTag() + ":" + loadAdError.getMessage(), BaseCEAdRewarded.this.getTag(), null);
                    mediationAdLoadCallback.onFailure(error);
                }
            });
        } catch (Throwable e) {
            TimeFormatter.getInstance().log(getTag() + ":load error:" + e.getMessage());
            AdError error = new AdError(1, getTag() + ":load error:" + e.getMessage(), getTag(), null);
            mediationAdLoadCallback.onFailure(error);
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        TimeFormatter.getInstance().log(getTag() + ":showAd");
        if (!(context instanceof Activity)) {
            if (mediationRewardedAdCallback != null) {
                AdError error = new AdError(0, getTag() + ": context is not activity", getTag(), null);
                mediationRewardedAdCallback.onAdFailedToShow(error);
            }
            return;
        }
        if (rewardedAd != null) {
            rewardedAd.show((Activity) context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    if (mediationRewardedAdCallback != null) {
                        mediationRewardedAdCallback.onUserEarnedReward(rewardItem);
                    }
                }
            });
        } else {
            if (mediationRewardedAdCallback != null) {
                AdError error = new AdError(9, getTag() + ": rewardedAd = null", getTag(), null);
                mediationRewardedAdCallback.onAdFailedToShow(error);
            }
        }
    }
}

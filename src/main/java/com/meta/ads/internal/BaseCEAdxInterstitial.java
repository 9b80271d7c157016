package com.meta.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import ec.TimeFormatter;

public abstract class BaseCEAdxInterstitial extends BaseCEAdapter implements MediationInterstitialAd {
    private AdManagerInterstitialAd interstitialAd;
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Context context = mediationInterstitialAdConfiguration.getContext();
        try {
            Bundle server = mediationInterstitialAdConfiguration.getServerParameters();
            String serverParameter = server.getString("parameter");
            if (TextUtils.isEmpty(serverParameter)) {
                AdError error = new AdError(1, getTag() + ": Invalid serverParameter", getTag(), null);
                mediationAdLoadCallback.onFailure(error);
                return;
            }
            TimeFormatter.getInstance().log(getTag() + ":load " + serverParameter);

            AdManagerInterstitialAd.load(context, serverParameter, new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AdManagerInterstitialAd ad) {
                    super.onAdLoaded(ad);
                    TimeFormatter.getInstance().log(getTag() + ":onAdLoaded");
                    interstitialAd = ad;
                    mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(BaseCEAdxInterstitial.this);
                    ad.setFullScreenContentCallback(new InterstitialFullScreenCallback(BaseCEAdxInterstitial.this));
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    TimeFormatter.getInstance().log(BaseCEAdxInterstitial.this.getTag() + ":onAdFailedToLoad");
                    AdError error = new AdError(loadAdError.getCode(), BaseCEAdxInterstitial.this.getTag() + ":" + loadAdError.getMessage(), BaseCEAdxInterstitial.this.getTag(), null);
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
            if (mediationInterstitialAdCallback != null) {
                AdError error = new AdError(0, getTag() + ": context is not activity", getTag(), null);
                mediationInterstitialAdCallback.onAdFailedToShow(error);
            }
            return;
        }

        if (interstitialAd != null) {
            interstitialAd.show((Activity) context);
        } else {
            if (mediationInterstitialAdCallback != null) {
                AdError error = new AdError(9, getTag() + ": interstitialAd = null", getTag(), null);
                mediationInterstitialAdCallback.onAdFailedToShow(error);
            }
        }
    }
}

package com.meta.ads.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import ec.TimeFormatter;
import sb.NativeAdMapper;

public abstract class BaseCEAdxNative extends BaseCEAdapter {
    private MediationNativeAdCallback mediationNativeAdCallback;

    @Override
    public void loadNativeAd(MediationNativeAdConfiguration mediationNativeAdConfiguration, @NonNull final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        Context context = mediationNativeAdConfiguration.getContext();
        try {
            Bundle server = mediationNativeAdConfiguration.getServerParameters();
            String serverParameter = server.getString("parameter");
            if (TextUtils.isEmpty(serverParameter)) {
                AdError error = new AdError(1, getTag() + ": Invalid serverParameter", getTag(), null);
                mediationAdLoadCallback.onFailure(error);
                return;
            }
            TimeFormatter.getInstance().log(getTag() + ":load " + serverParameter);
            AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), serverParameter);
            builder.withNativeAdOptions(mediationNativeAdConfiguration.getNativeAdOptions());
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    TimeFormatter.getInstance().log(getTag() + ":onAdClicked");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.reportAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    TimeFormatter.getInstance().log(getTag() + ":onAdClosed");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    TimeFormatter.getInstance().log(getTag() + ":onAdFailedToLoad");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TimeFormatter.getInstance().log(getTag() + ":onAdImpression");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.reportAdImpression();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    TimeFormatter.getInstance().log(getTag() + ":onAdLoaded");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    TimeFormatter.getInstance().log(getTag() + ":onAdOpened");
                    if (mediationNativeAdCallback != null) {
                        mediationNativeAdCallback.onAdOpened();
                        mediationNativeAdCallback.onAdLeftApplication();
                    }
                }
            });

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    TimeFormatter.getInstance().log(getTag() + ":onNativeAdLoaded");
                    UnifiedNativeAdMapper unifiedNativeAdMapper = new NativeAdMapper(nativeAd);
                    mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(unifiedNativeAdMapper);
                }
            });

            AdLoader adLoader = builder.build();
            adLoader.loadAd(new AdManagerAdRequest.Builder().build());
        } catch (Throwable e) {
            TimeFormatter.getInstance().log(getTag() + ":load error:" + e.getMessage());
            AdError error = new AdError(1, getTag() + ":load error:" + e.getMessage(), getTag(), null);
            mediationAdLoadCallback.onFailure(error);
        }
    }
}

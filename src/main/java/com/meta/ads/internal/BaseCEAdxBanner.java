/*
 * Loads an Ad Manager banner for a mediation request and passes its events on. loadBannerAd builds
 * a new AdManagerAdView sized from the request, uses the "parameter" server value unchanged as the
 * ad unit id, attaches a listener and starts the load. When the view loads, the adapter reports
 * itself to the load callback and keeps the callback that comes back. Click, impression, open and
 * close events then go to that callback. getView gives the mediation layer the view built by the
 * most recent load.
 */
package com.meta.ads.internal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import app.image.Analytics;
import ec.TimeFormatter;

public abstract class BaseCEAdxBanner extends BaseCEAdapter implements MediationBannerAd {
    /**
     * Null until onAdLoaded fires, so events that arrive earlier are dropped by the null checks.
     */
    private MediationBannerAdCallback mediationBannerAdCallback;
    /**
     * Replaced on each loadBannerAd call that gets past the parameter check. getView returns
     * whatever view is stored here.
     */
    private AdManagerAdView           adView;

    @NonNull
    @Override
    public View getView() {
        // Logging here depends only on the Analytics.ENABLE_LOG flag. The other events here log
        // through TimeFormatter instead.
        if (Analytics.ENABLE_LOG) {
            Log.e("ad_log", "getView");
        }
        return adView;
    }

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        Context context = mediationBannerAdConfiguration.getContext();
        try {
            Bundle server = mediationBannerAdConfiguration.getServerParameters();
            String serverParameter = server.getString("parameter");
            // An absent or empty parameter fails with code 1 before any view is created.
            if (TextUtils.isEmpty(serverParameter)) {
                AdError error = new AdError(1, getTag() + ": Invalid serverParameter", getTag(), null);
                mediationAdLoadCallback.onFailure(error);
                return;
            }
            TimeFormatter.getInstance().log(getTag() + ":load");
            adView = new AdManagerAdView(context);
            // The size comes straight from the mediation request, so the banner matches the slot
            // the caller asked for.
            adView.setAdSize(mediationBannerAdConfiguration.getAdSize());
            // Unlike the rewarded adapter, no prefix is added here, so the parameter must already
            // be a complete ad unit id.
            adView.setAdUnitId(serverParameter);
            TimeFormatter.getInstance().log(getTag() + ":" + adView.getAdUnitId());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    TimeFormatter.getInstance().log(getTag() + ":onAdClicked");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.reportAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    TimeFormatter.getInstance().log(getTag() + ":onAdClosed");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    TimeFormatter.getInstance().log(BaseCEAdxBanner.this.getTag() + ":onAdFailedToLoad");
                    // A load failure reaches the load callback with the SDK's error code and the
                    // message prefixed with the tag.
                    AdError error = new AdError(loadAdError.getCode(), BaseCEAdxBanner.this.getTag() + ":" + loadAdError.getMessage(), BaseCEAdxBanner.this.getTag(), null);
                    mediationAdLoadCallback.onFailure(error);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    TimeFormatter.getInstance().log(BaseCEAdxBanner.this.getTag() + ":onAdImpression");
                    if (mediationBannerAdCallback != null) {
                        mediationBannerAdCallback.reportAdImpression();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    TimeFormatter.getInstance().log(BaseCEAdxBanner.this.getTag() + ":onAdLoaded");
                    // onSuccess is called from the view's load event, not from loadBannerAd. The
                    // view therefore already holds an ad when the mediation layer asks for it
                    // through getView.
                    mediationBannerAdCallback=mediationAdLoadCallback.onSuccess(BaseCEAdxBanner.this);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    TimeFormatter.getInstance().log(BaseCEAdxBanner.this.getTag() + ":onAdOpened");
                    if (mediationBannerAdCallback != null) {
                        // An open is reported to the mediation layer twice: once as an open and
                        // once as leaving the application.
                        mediationBannerAdCallback.onAdOpened();
                        mediationBannerAdCallback.onAdLeftApplication();
                    }
                }
            });
            // The load starts only after the listener is attached, so no load or failure event can
            // be missed.
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Throwable e) {
            // Any throwable during setup is turned into a code 1 load failure.
            TimeFormatter.getInstance().log(getTag() + ":load error:" + e.getMessage());
            AdError error = new AdError(1, getTag() + ":load error:" + e.getMessage(), getTag(), null);
            mediationAdLoadCallback.onFailure(error);
        }
    }
}

/*
 * Base class for the ad-format adapters here. It reports initialization as successful at once,
 * returns a fixed version for both the adapter and the SDK, and leaves getTag to each subclass.
 */
package com.meta.ads.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.List;

public abstract class BaseCEAdapter extends Adapter {
    /**
     * Each subclass supplies this prefix. It appears in every log line and in the message and
     * domain of every AdError the subclasses build.
     */
    public abstract String getTag();
    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback initializationCompleteCallback, @NonNull List<MediationConfiguration> list) {
        // No setup work is done, and the mediation configuration list is ignored.
        initializationCompleteCallback.onInitializationSucceeded();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(6, 16, 0);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(6, 16, 0);
    }

}

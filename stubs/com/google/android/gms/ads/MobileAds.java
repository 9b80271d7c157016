// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context) { initialize(context, null); }

    /**
     * Calls the listener at once, on the caller's thread, with no adapter entries. The SDK starts
     * its adapters and calls back later.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) listener.onInitializationComplete(new InitializationStatus(Collections.emptyMap()));
    }

    public static RequestConfiguration getRequestConfiguration() { return requestConfiguration; }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }
}

// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    NativeAdOptions() {}

    public static final class Builder {
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}

// Stand-in for the Google Mobile Ads mediation API, which no registry here serves.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdCallback extends MediationAdCallback {
    void onAdLeftApplication();
}

// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) { this.mediationAdapterClassName = mediationAdapterClassName; }

    public String getMediationAdapterClassName() { return mediationAdapterClassName; }
}

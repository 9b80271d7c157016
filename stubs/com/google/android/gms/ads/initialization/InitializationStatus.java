// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, Object> adapterStatusMap;

    public InitializationStatus(Map<String, Object> adapterStatusMap) { this.adapterStatusMap = adapterStatusMap; }

    public Map<String, Object> getAdapterStatusMap() { return adapterStatusMap; }
}

// Stand-in for the Google Mobile Ads mediation API, which no registry here serves.
package com.google.android.gms.ads.mediation;

/** Base of the mapper an adapter returns for a loaded native ad. */
public abstract class UnifiedNativeAdMapper {
}

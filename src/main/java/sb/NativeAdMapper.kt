package sb

import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd

// The mapper BaseCEAdxNative hands to the mediation callback for a loaded native ad.
class NativeAdMapper(val nativeAd: NativeAd) : UnifiedNativeAdMapper()

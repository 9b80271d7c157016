/*
 * Passes a native ad unit id and layout id to app.ads.NativeAd.
 */
package app.ad.formats

class NativeConfig(adUnitId: String, layoutId: Int) : app.ads.NativeAd(adUnitId, layoutId) {
}

/*
 * Passes an interstitial ad unit id to app.ads.InterstitialAdapter.
 */
package app.ad.formats

class InterstitialConfig(adUnitId: String) : app.ads.InterstitialAdapter(adUnitId)

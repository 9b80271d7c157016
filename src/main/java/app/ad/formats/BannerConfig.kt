/*
 * Passes a banner ad unit id, which may be null, to banner.BannerAdBase.
 */
package app.ad.formats

class BannerConfig(adUnitId: String?) : banner.BannerAdBase(adUnitId)

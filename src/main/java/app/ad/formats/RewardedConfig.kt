/*
 * Passes a rewarded ad unit id to app.ads.RewardedAd.
 */
package app.ad.formats

class RewardedConfig(adUnitId: String) : app.ads.RewardedAd(adUnitId)

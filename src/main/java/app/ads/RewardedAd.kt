/*
 * Holds one rewarded ad's unit id, the SDK ad stored by RewardedLoadCallback and a RewardCallback
 * slot. destroy clears the ad so a new load can start.
 */
package app.ads

import android.content.Context
import app.tracking.RewardCallback

// One rewarded-ad unit over the SDK's RewardedAd.
open class RewardedAd(@JvmField val adUnitId: String) : AdBase() {
    @JvmField
    var rewardCallback: RewardCallback? = null
    @JvmField
    var rewardedAd: com.google.android.gms.ads.rewarded.RewardedAd? = null

    override fun getAdKey(): String = "Rewarded"

    override fun getAdUnitId(context: Context): String = adUnitId

    fun destroy() {
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        loading = false
    }
}

/*
 * Supplies the ad unit id for the unlock rewarded ad by country and new-user state, and ties its
 * readiness to the ad switch. For each case it reads a remote map and takes its first value,
 * falling back to a built-in id when the map is empty. A single instance is built lazily from the
 * context given to the first getInstance call.
 */
package app.ads2

import util.Logger
import android.content.Context
import app.ad.formats.RewardedAd2

class UnlockRewardAd private constructor(context: Context) : RewardedAd2(context) {

    override fun getAdName(): String = "UnlockReward"

    /**
     * Premium status is not checked here, so premium users still get an id. US and DE each have a
     * new-user and an old-user key; any other country uses the plain keys.
     */
    override fun getAdUnitId(context: Context): String {
        Logger.log("ad_log", "isNewUser = " + AdSwitch.isNewUser)
        val isNewUser = AdSwitch.isNewUser
        return when (Logger.getCountry(context)) {
            "US" -> {
                if (isNewUser) {
                    val map = Logger.getMap(context, "R_V_UloS01_mg")
                    if (!map.isEmpty()) {
                        // The first value in the map's iteration order is used; other entries are
                        // ignored.
                        map.values.first()
                    } else {
                        // us-new UnlockReward
                        "YOUR_UNLOCK_REWARD_AD_UNIT_ID_US_NEW"
                    }
                } else {
                    val map = Logger.getMap(context, "R_V_Ulo01_mg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // us-old UnlockReward
                        "YOUR_UNLOCK_REWARD_AD_UNIT_ID_US_OLD"
                    }
                }
            }

            "DE" -> {
                if (isNewUser) {
                    val map = Logger.getMap(context, "R_V_UloS01_dg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // de-new UnlockReward
                        "YOUR_UNLOCK_REWARD_AD_UNIT_ID_DE_NEW"
                    }
                } else {
                    val map = Logger.getMap(context, "R_V_Ulo01_dg")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // de-old UnlockReward
                        "YOUR_UNLOCK_REWARD_AD_UNIT_ID_DE_OLD"
                    }
                }
            }

            else -> {
                if (isNewUser) {
                    val map = Logger.getMap(context, "R_V_UloS01")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // 其他地区-new UnlockReward
                        "YOUR_UNLOCK_REWARD_AD_UNIT_ID_OTHER_NEW"
                    }
                } else {
                    val map = Logger.getMap(context, "R_V_Ulo01")
                    if (!map.isEmpty()) {
                        map.values.first()
                    } else {
                        // 其他地区-old UnlockReward
                        "YOUR_UNLOCK_REWARD_AD_UNIT_ID_OTHER_OLD"
                    }
                }
            }
        }
    }

    /**
     * Depends only on the UnlockReward switch; no loaded-ad state is checked in this class.
     */
    override fun isReady(): Boolean = AdSwitch.isAdEnabled(getAdName())

    companion object {

        @Volatile
        private var instance: UnlockRewardAd? = null

        // The context is used only when the instance is first created; later calls return the same
        // object whatever context they pass.
        fun getInstance(context: Context): UnlockRewardAd {
            return instance ?: synchronized(this) {
                instance ?: UnlockRewardAd(context).also { instance = it }
            }
        }
    }
}

/*
 * Supplies the ad unit id for app-open ads, chosen by premium status, by country and by whether
 * AdSwitch counts the user as new. Each of the six country and user cases looks up its own remote
 * map through Logger.getMap and falls back to a built-in id when that map is empty. The companion
 * holds the single instance and the name checked through AdSwitch. It also holds the last-show
 * time that OpenAdManager reads and caches.
 */
package app.ads2

import util.Logger
import android.content.Context
import app.ads.AdUnit

class OpenAdUnit private constructor() : AdUnit() {
    override val name = NAME

    override fun getAdUnitId(context: Context): String {
        Logger.log("ad_log", "isNewUser = " + AdSwitch.isNewUser)
        val isNewUser = AdSwitch.isNewUser
        // Premium users get an empty string instead of an id.
        return if (Logger.isPremium(context)) {
            ""
        } else {
            // Only "US" and "DE" have their own keys; every other country code goes to the else
            // branch. For example, an old DE user reads the map for "O_kOp02_dg" and gets the DE
            // old fallback if that map is empty.
            when (Logger.getCountry(context)) {
                "US" -> {
                    if (isNewUser) {
                        val map = Logger.getMap(context, "O_kOpS02_mg")
                        if (!map.isEmpty()) {
                            // first() takes the first value in the map's iteration order; any
                            // other entries are ignored.
                            map.values.first()
                        } else {
                            // us-new openAd
                            "YOUR_OPEN_AD_UNIT_ID_US_NEW"
                        }
                    } else {
                        val map = Logger.getMap(context, "O_kOp02_mg")
                        if (!map.isEmpty()) {
                            map.values.first()
                        } else {
                            // us-old openAd
                            "YOUR_OPEN_AD_UNIT_ID_US_OLD"
                        }
                    }
                }

                "DE" -> {
                    if (isNewUser) {
                        val map = Logger.getMap(context, "O_kOpS02_dg")
                        if (!map.isEmpty()) {
                            map.values.first()
                        } else {
                            // de-new openAd
                            "YOUR_OPEN_AD_UNIT_ID_DE_NEW"
                        }
                    } else {
                        val map = Logger.getMap(context, "O_kOp02_dg")
                        if (!map.isEmpty()) {
                            map.values.first()
                        } else {
                            // de-old openAd
                            "YOUR_OPEN_AD_UNIT_ID_DE_OLD"
                        }
                    }
                }

                else -> {
                    if (isNewUser) {
                        val map = Logger.getMap(context, "O_kOpS02")
                        if (!map.isEmpty()) {
                            map.values.first()
                        } else {
                            // 其他地区-new openAd
                            "YOUR_OPEN_AD_UNIT_ID_OTHER_NEW"
                        }
                    } else {
                        val map = Logger.getMap(context, "O_kOp02")
                        if (!map.isEmpty()) {
                            map.values.first()
                        } else {
                            // 其他地区-old openAd
                            "YOUR_OPEN_AD_UNIT_ID_OTHER_OLD"
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Created eagerly when the companion is initialised, unlike the lazily built singletons of
         * the other ad classes.
         */
        val instance = OpenAdUnit()

        const val NAME = "OpenAd"

        /**
         * -1 means not yet loaded; OpenAdManager replaces it with the persisted time on its first
         * foreground check.
         */
        var lastShowTimeStamp = -1L

    }
}

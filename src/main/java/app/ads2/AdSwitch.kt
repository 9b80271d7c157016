/*
 * Decides whether a named ad placement may run. Premium users get no ads, six known names are
 * checked against a flag in the remote ad config, and any other name is allowed.
 */
package app.ads2

import app.BaseApplication
import app.chat.PremiumStatus
import app.chat.RemoteConfig

object AdSwitch {
    var isNewUser = false

    fun isAdEnabled(s: String): Boolean {
        val app = BaseApplication.instance
        // A missing application instance counts as not premium, so the check goes on to the
        // config.
        var disabled = app != null && PremiumStatus.isPremium(app)
        if (disabled) return false

        val key = when (s) {
            "OpenAd" -> "show_open_ad"
            "ChatNativeBanner" -> "show_chat_native_banner"
            "SplashFull" -> "show_full_splash"
            "UnlockReward" -> "show_reward"
            "ChatFull" -> "show_full_chat"
            "HOMEBanner" -> "show_banner_home"
            else -> return true
        }

        val adConfigJson = RemoteConfig.provider.getInstance().adConfigJson
        // A null config gives null == 0, which is false, so the ad stays enabled; only a value of
        // 0 disables it.
        disabled = adConfigJson?.optInt(key) == 0
        return !disabled
    }
}

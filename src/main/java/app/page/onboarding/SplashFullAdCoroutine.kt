/*
 * Decides how the splash screen ends. If the shared SplashFullAd holds ad data, the ad is shown;
 * otherwise the activity goes straight to its next page.
 */
package app.page.onboarding

import open.chat.gpt.aichat.bot.free.app.page.splash.SplashActivity
import app.ads2.SplashFullAd
import util.Logger

class SplashFullAdCoroutine(private val activity: SplashActivity) {
    suspend fun invokeSuspend() {
        // If getInstance returns null, the safe call yields null, which also takes the next-page
        // branch.
        if (SplashFullAd.getInstance(activity)?.adData != null) {
            Logger.log("ad_log flutter showSplashFullAd")
            SplashFullAd.getInstance(activity)?.show(activity)
        } else {
            Logger.log("ad_log flutter toNextPage")
            activity.goToNextPage()
        }
    }
}

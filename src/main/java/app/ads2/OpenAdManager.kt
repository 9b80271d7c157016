/*
 * Decides, each time the app returns to the foreground, whether to launch OpenAdActivity to show
 * an app-open ad. As a ForegroundCallbacks listener, onAppForeground runs a chain of checks in a
 * fixed order and starts the activity only if none of them blocks. The checks are the two skip
 * flags, premium status and the ad switch, the minimum gap since the last show, network, the
 * current activity type, open rate or feedback dialogs, a full-screen loading overlay, and whether
 * the visible activity belongs to the app's package. The last-show time is shared through
 * OpenAdUnit.lastShowTimeStamp and loaded lazily from preferences.
 */
package app.ads2

import rate.RateDialogHelper
import util.Logger
import android.app.Activity
import android.content.Context
import android.content.Intent
import dialog.OptionsDialog
import com.google.android.gms.ads.AdActivity
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity
import app.utils.NetWorkUtils
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.OpenAdActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.SplashActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity
import app.chat.RemoteConfig
import unnamed.ForegroundCallbacks
import prefs.PrefsStore
import kotlin.math.abs

class OpenAdManager internal constructor() : ForegroundCallbacks.ForegroundListener {

    /**
     * One-shot skip: the next onAppForeground that sees it returns early and clears it.
     */
    var ignoreNextShow: Boolean = false
    /**
     * Longer-lived skip: it blocks every foreground check and is cleared only in
     * onActivityDestroyed, not by onAppForeground.
     */
    var suppressed = false

    override fun onAppForeground(activity: Activity) {
        Logger.log("OpenAdUtil", "onAppForeground")
        if (ignoreNextShow || suppressed) {
            Logger.log("OpenAdUtil", "onAppForeground isIgnoreThisForegroundShowedTime = true, don't show OpenAd")
            // Only ignoreNextShow is reset here, so a suppressed state keeps blocking later
            // foreground returns until an activity is destroyed.
            ignoreNextShow = false
            return
        }
        var isStartOpenAd = true
        if (Logger.isPremium(activity) || !AdSwitch.isAdEnabled(OpenAdUnit.NAME)) {
            isStartOpenAd = false
            Logger.log("OpenAdUtil", "OpenAdUtil not enable, don't show OpenAd")
        } else {
            // 上次展示距离现在时间间隔大于配置时间间隔
            val openAdLoadTimeInterval = RemoteConfig.getInstance().openAdLoadTimeInterval
            val currentTimeStamp = System.currentTimeMillis()

            // -1 marks that the persisted time has not been read yet, so preferences are read only
            // on the first check after the process starts.
            if (OpenAdUnit.lastShowTimeStamp == -1L) {
                val prefs = PrefsStore.getInstance(activity)
                OpenAdUnit.lastShowTimeStamp = prefs.getLong(0L, "v22_last_open_ad_show_time_stamp")
            }

            // abs keeps the distance positive even if the stored time is ahead of the clock. The
            // remote interval is compared against this millisecond difference: with an interval of
            // 30000 and a last show 10000 ms ago, 10000 < 30000 and no ad is started.
            val showDistance = abs(currentTimeStamp - OpenAdUnit.lastShowTimeStamp)
            Logger.log("OpenAdUtil", "OpenAd Show distance = $showDistance, openAdLoadTimeInterval = $openAdLoadTimeInterval")

            // showDistance 小于配置时间间隔,不再展示广告
            if (showDistance < openAdLoadTimeInterval) {
                Logger.log("OpenAdUtil", "isInOpenAdShowInterval, don't show OpenAd")
                isStartOpenAd = false
            } else if (!NetWorkUtils.isAvailable(activity)) {
                Logger.log("OpenAdUtil", "NetWork not Available，don't show OpenAd")
                isStartOpenAd = false
            } else if (isAdActivity(activity)) {
                Logger.log("OpenAdUtil", "isAdActivity，don't show OpenAd")
                isStartOpenAd = false
            } else if (activity is SplashActivity
                || activity is IapActivity
                || activity is FeedbackActivity
                || activity is TermsOfUseActivity
                || activity is GuideActivity
                || activity is GuideAb1Activity
                || activity is GuideAb2Activity
            ) {
                Logger.log("OpenAdUtil", activity.javaClass.simpleName + " ，don't show OpenAd")
                isStartOpenAd = false
            } else if (RateDialogHelper.isRateDialogShown || RateDialogHelper.isFeedbackDialogShown) {
                Logger.log(
                    "OpenAdUtil",
                    "ad_log isRateAskDialogOnShowing= " + RateDialogHelper.isRateDialogShown + " isRateDialogOnShowing= " + RateDialogHelper.isFeedbackDialogShown + "  don't show"
                )
                isStartOpenAd = false
            } else {
                // A full-screen loading overlay from OptionsDialog blocks the open ad, so it does
                // not cover that screen.
                val isFullScreenLoadingShow = OptionsDialog.isFullScreenLoadingShow
                Logger.log("OpenAdUtil", "isFullScreenLoadingShow = $isFullScreenLoadingShow")
                if (isFullScreenLoadingShow) {
                    Logger.log("OpenAdUtil", "RewardAd is {Load Success} or {is Loading}, don't show OpenAd")
                    isStartOpenAd = false
                } else {
                    val visibleActivityName: String = activity.componentName.className
                    val packageName: String = activity.packageName
                    // Compares the activity class name with the application id. A class under
                    // another package fails the prefix test and no ad starts, which also catches
                    // third-party activities not listed in isAdActivity.
                    val isAppMainActFocused = visibleActivityName.startsWith(packageName)
                    if (!isAppMainActFocused) {
                        isStartOpenAd = false
                    }
                }
            }
        }
        if (isStartOpenAd) {
            val ignore = OpenAdActivity.startCount
            Logger.log("OpenAdUtil", "start OpenAdLoadingActivity")
            // The ad is shown by a separate activity launched from the current one; this manager
            // does not load or show the ad itself.
            activity.startActivity(Intent(activity, OpenAdActivity::class.java))
        }
    }

    // Full-screen activities of the ad SDKs
    private fun isAdActivity(activity: Activity): Boolean {
        // Google Mobile Ads' AdActivity is matched by type, the others by class-name patterns, so
        // a match depends on the exact names those SDKs use; the Mintegral case needs both the
        // package prefix and the class name.
        if (activity is AdActivity) {
            return true
        }
        val name = activity.javaClass.name
        return name.startsWith("com.bytedance.sdk.openadsdk.activity")
                || name.contains("VungleActivity")
                || name.contains("AudienceNetworkActivity")
                || name.contains("AppLovinFullscreenActivity")
                || (name.startsWith("com.mbridge.msdk.") && name.contains("MBRewardVideoActivity"))
                || name.contains("MBCommonActivity")
                || name.contains("InMobiAdActivity")
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    /**
     * Any destroyed activity ends a suppression set elsewhere.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (suppressed) {
            suppressed = false
        }
    }

    companion object {

        @Volatile
        private var instance: OpenAdManager? = null

        fun getInstance(context: Context): OpenAdManager {
            return instance ?: synchronized(this) {
                instance ?: OpenAdManager().also { instance = it }
            }
        }
    }
}

/*
 * Listens to activity lifecycle events to keep the application's count of started activities and
 * its foreground flag current. The policy and terms screens get a right-to-left or left-to-right
 * layout chosen from the app's selected language, and the policy screen has its system bars hidden
 * each time it resumes.
 */
package app.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import dev.rotech.common.core.activity.PolicyActivity
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity
import util.Logger
import locale.LocaleUtil
import androidx.core.view.WindowInsetsControllerCompat

class ActivityLayoutCallbacks(
    val application: AppApplication
):  Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        when(activity){
            is PolicyActivity, is TermsOfUseActivity -> {
                // The language comes from LocaleUtil for this activity, not from the device, and
                // only the language part of the locale is compared.
                val locale = LocaleUtil.toLocale(LocaleUtil.getLanguage(activity))

                // Arabic and Urdu are laid out right to left
                if (locale.language == "ar" || locale.language == "ur") {
                    Logger.debug("SplashActivity onActivityCreated: setLayoutDirection RTL")
                    activity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                } else {
                    Logger.debug("SplashActivity onActivityCreated: setLayoutDirection LTR")
                    activity.window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                }
            }
            else -> {}
        }


    }
    override fun onActivityStarted(activity: Activity) {
        // Adds one per started activity, so foreground is true while any is started. Example: two
        // started gives a count of 2; stopping one leaves 1, still foreground.
        application.foreground = ++application.startedActivities > 0
    }

    override fun onActivityResumed(activity: Activity) {
        when(activity) {
            is PolicyActivity -> {
                WindowInsetsControllerCompat(activity.window, activity.window.decorView).apply {
                    // The hide call and the bar behaviour are set on every resume.
                    hide(2)
                    systemBarsBehavior = 2
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // Example: stopping the last started activity takes the count from 1 to 0, setting
        // foreground to false. A switch between screens starts the next activity before stopping
        // the previous one, so the count stays above zero.
        application.foreground = --application.startedActivities > 0
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}

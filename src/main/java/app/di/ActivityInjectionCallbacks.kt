/*
 * Registered as activity lifecycle callbacks, it builds an ActivityComponentParent for each
 * created activity from the app component, a new subcomponent and the activity. It then calls the
 * inject method that matches the activity's class. onActivityCreated is the only callback that
 * does anything.
 */
package app.di

import android.app.Activity
import android.app.Application
import android.os.Bundle
import open.chat.gpt.aichat.bot.free.app.debug.DebugUIActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.imagetool.ImageToolsActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.SplashActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

// Hands each activity the graph serves its fields from inside its super.onCreate, before its own onCreate code runs.
class ActivityInjectionCallbacks(private val component: AppComponent) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A new subcomponent is made on every activity creation, re-creation after a configuration
        // change included, so two instances of one activity never share one.
        val activityComponent = ActivityComponentParent(component, component.createSubcomponent(), activity)
        // The first matching branch wins, which matters only if one listed activity class extends
        // another. An activity type missing from the list is created without injection and without
        // an error.
        when (activity) {
            is ChatActivity -> activityComponent.injectChatActivity(activity)
            is GuideActivity -> activityComponent.injectGuideActivity(activity)
            is GuideAb1Activity -> activityComponent.injectGuideAb1Activity(activity)
            is GuideAb2Activity -> activityComponent.injectGuideAb2Activity(activity)
            is DebugUIActivity -> activityComponent.injectDebugUIActivity(activity)
            is IapActivity -> activityComponent.injectIapActivity(activity)
            is SplashActivity -> activityComponent.injectSplashActivity(activity)
            is ImageToolsActivity -> activityComponent.injectImageToolsActivity(activity)
        }
    }

    /**
     * The interface requires these callbacks, and each of them does nothing.
     */
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

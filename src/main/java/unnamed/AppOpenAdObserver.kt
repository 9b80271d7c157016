package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Watches the app's activities for the app-open ad: the app comes to the foreground when its first activity starts.
class AppOpenAdObserver(
    application: Application,
    private val listener: ForegroundCallbacks.ForegroundListener
) : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            listener.onAppForeground(activity)
        }
        listener.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        listener.onActivityStopped(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        listener.onActivityDestroyed(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

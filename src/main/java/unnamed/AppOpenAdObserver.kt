package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

// Watches the app's activities for the app-open ad: the app returns to the foreground when an activity starts after
// all of them had stopped (not on the cold start, which the splash covers).
class AppOpenAdObserver(
    application: Application,
    private val listener: ForegroundCallbacks.ForegroundListener
) : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0
    private var wasInBackground = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1 && wasInBackground) {
            listener.onAppForeground(activity)
        }
        listener.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
        if (startedCount == 0) wasInBackground = true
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

package unnamed

import android.app.Activity

// What the app-open ad needs to hear about the app's activities.
interface ForegroundCallbacks {
    interface ForegroundListener {
        fun onAppForeground(activity: Activity)
        fun onActivityStarted(activity: Activity)
        fun onActivityStopped(activity: Activity)
        fun onActivityDestroyed(activity: Activity)
    }
}

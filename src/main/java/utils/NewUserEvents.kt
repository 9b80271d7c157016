package utils

import app.ads2.AdSwitch
import app.image.Analytics

// The new-user funnel events (category "First_process")
object NewUserEvents {
    private val logged = HashSet<String>()

    @JvmStatic
    fun isNewUser(): Boolean = AdSwitch.isNewUser

    @JvmStatic
    fun log(event: String) = Analytics.logItem("First_process", event)

    // Sent at most once while the app runs
    @JvmStatic
    fun logOnce(event: String) {
        if (logged.add(event)) log(event)
    }
}

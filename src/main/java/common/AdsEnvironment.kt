package common

import android.app.Application

// Keeps the application that the ad units load with.
object AdsEnvironment {
    @JvmStatic
    var application: Application? = null

    @JvmStatic
    fun init(app: Application) {
        application = app
    }
}

package app.adsetup

import android.app.Activity
import com.google.android.gms.ads.MobileAds

// Starts the ads SDK once, before the first load.
object AdSetup {
    private var prepared = false

    @JvmStatic
    fun prepare(activity: Activity) {
        if (prepared) return
        prepared = true
        MobileAds.initialize(activity.applicationContext)
    }
}

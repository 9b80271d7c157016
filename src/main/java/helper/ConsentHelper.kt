package helper

import adflow.AdFlow
import android.content.Context
import consent.ConsentManager

// What the splash does once the consent step is settled: it starts the splash-ad flow.
object ConsentHelper {
    @JvmStatic
    var context: Context? = null

    @JvmStatic
    val listener = object : ConsentManager.Listener {
        override fun onConsentDone(canRequestAds: Boolean) {
            AdFlow.onConsentDone()
        }
    }
}

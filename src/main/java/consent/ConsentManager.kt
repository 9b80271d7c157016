package consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

// The app's wrapper of the consent step (UMP): asks for the consent state, then tells the listener whether ads may be requested.
class ConsentManager private constructor() {
    interface Listener {
        fun onConsentDone(canRequestAds: Boolean)
    }

    fun init(activity: Activity, context: Context, listener: Listener) {
        val information = UserMessagingPlatform.getConsentInformation(context)
        information.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { listener.onConsentDone(information.canRequestAds()) },
            { listener.onConsentDone(information.canRequestAds()) }
        )
    }

    companion object {
        private val instance = ConsentManager()

        @JvmStatic
        fun getInstance(): ConsentManager = instance
    }
}

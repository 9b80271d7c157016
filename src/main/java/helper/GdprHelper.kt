package helper

import android.app.Activity
import app.BaseApplication
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform

// The GDPR consent form on the home screen: whether UMP has one to show, and showing it.
object GdprHelper {
    interface Callback {
        fun onShow()
        fun onDismiss()
    }

    var callback: Callback? = null

    val hasForm: Boolean
        get() {
            val app = BaseApplication.instance ?: return false
            val information = UserMessagingPlatform.getConsentInformation(app)
            return information.isConsentFormAvailable && information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        }

    fun showConsentForm(activity: Activity) {
        callback?.onShow()
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { callback?.onDismiss() }
    }
}

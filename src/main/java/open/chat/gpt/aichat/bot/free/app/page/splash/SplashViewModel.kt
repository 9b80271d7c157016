/*
 * Forwards the application, IapRepo and UsageState2 to BaseIapViewModel and holds the state that the
 * splash loads the preset-question catalogue into.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.app.Activity
import android.app.Application
import app.iap.BaseIapViewModel
import app.iap.repo.IapRepo
import app.chat.ChatImageState
import app.chat.UsageState2
import com.google.firebase.analytics.FirebaseAnalytics

class SplashViewModel(
    val app: Application,
    iapRepo: IapRepo,
    val questionRepository: ChatImageState,
    userDataRepo: UsageState2
) : BaseIapViewModel(app, iapRepo, userDataRepo) {

    fun isSubscribed(): Boolean = hasActiveSubscription()

    // Connects billing and refreshes the purchases, so that the subscription state is known
    fun prepare() = registerListeners()

    fun uploadFirebaseId(activity: Activity) {
        FirebaseAnalytics.getInstance(activity).setUserId(userDataRepo.firebaseId)
    }
}

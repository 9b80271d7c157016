package base

import android.content.Context
import androidx.lifecycle.ViewModel
import app.chat.PremiumStatus

// Base of the app's view models. The subscription state is the one PremiumStatus keeps; each view model hands on its own repositories.
open class BaseViewModel(
    val context: Context,
    val store: Any?,
    val repository: Any?
) : ViewModel() {

    fun isPremium(): Boolean = PremiumStatus.isPremium(context)

    fun isSubscribed(): Boolean = isPremium()

    fun isVip(): Boolean = isPremium()
}

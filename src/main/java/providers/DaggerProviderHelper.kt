package providers

import app.di.ActivityComponentParent
import app.di.AppComponent
import dagger.internal.DoubleCheck
import javax.inject.Provider

object DaggerProviderHelper {
    // One instance per activity component for the binding with this id.
    @JvmStatic
    fun <T : Any> scopedProvider(applicationComponent: AppComponent, component: ActivityComponentParent, id: Int): Provider<T> =
        DoubleCheck.provider<Provider<T>, T>(ActivityComponentParent.InstanceProvider<T>(applicationComponent, component, id))
}

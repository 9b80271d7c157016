/*
 * Supplies the owning activity's default ViewModel factory as a no-argument function, reading it
 * from the activity each time invoke runs rather than once at construction.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class DefaultViewModelFactoryProvider(
    private val owner: ComponentActivity,
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return owner.defaultViewModelProviderFactory
    }
}

/*
 * Exposes the activity's default view-model factory as a () -> Factory function, read again on
 * every invoke.
 */
package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.ViewModelProvider.Factory
import androidx.activity.ComponentActivity

class DefaultFactoryProvider(private val activity: ComponentActivity) : Function0<Factory> {
    override fun invoke(): Factory {
        return activity.defaultViewModelProviderFactory
    }
}

/*
 * Wraps the activity's default ViewModelProvider.Factory in a function, and each invoke reads the
 * current factory from the activity.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryGetter(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

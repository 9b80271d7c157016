/*
 * Wraps an activity as a function that returns its default ViewModel factory, read afresh on each
 * call.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}

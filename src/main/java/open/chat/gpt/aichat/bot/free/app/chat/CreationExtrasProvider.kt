/*
 * Wraps an activity as a function that returns its default ViewModel creation extras on each call.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}

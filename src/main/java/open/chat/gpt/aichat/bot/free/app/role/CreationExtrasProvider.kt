/*
 * Wraps the activity's default view-model creation extras as a () -> CreationExtras function,
 * reading the property anew on each invoke.
 */
package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.activity.ComponentActivity

class CreationExtrasProvider(private val activity: ComponentActivity) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }
}

/*
 * Supplies the activity's default view-model creation extras each time it is invoked as a
 * function.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasGetter(private val activity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }
}

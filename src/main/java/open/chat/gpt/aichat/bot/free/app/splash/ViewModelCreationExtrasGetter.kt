/*
 * Returns the activity's default CreationExtras through a no-argument function, reading them again
 * on each invoke.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.activity.ComponentActivity

class ViewModelCreationExtrasGetter(private val componentActivity: ComponentActivity) :
    () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return componentActivity.defaultViewModelCreationExtras
    }
}

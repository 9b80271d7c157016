/*
 * Returns the activity's default ViewModel creation extras whenever it is invoked.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity

class CreationExtrasGetter(private val activity: ComponentActivity) : Function0<Any> {
    override fun invoke(): Any {
        return this.activity.defaultViewModelCreationExtras
    }
}

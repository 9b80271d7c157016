/*
 * Returns the owner's default ViewModel creation extras on each invocation, typed as Any.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity

class ViewModelCreationExtrasGetter(private val owner: ComponentActivity) :
    () -> Any {
    override fun invoke(): Any {
        return owner.defaultViewModelCreationExtras
    }
}

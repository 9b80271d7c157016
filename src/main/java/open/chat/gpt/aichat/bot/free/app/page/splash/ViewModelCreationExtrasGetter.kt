/*
 * Returns the owner's default ViewModel creation extras on each invocation, typed as Any.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity as ViewModelOwner

class ViewModelCreationExtrasGetter(private val owner: ViewModelOwner) :
    () -> Any {
    override fun invoke(): Any {
        return owner.defaultViewModelCreationExtras
    }
}

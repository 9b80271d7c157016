/*
 * Returns the owner's default ViewModel provider factory each time it is invoked, typed as Any.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity as ViewModelOwner

class DefaultViewModelFactoryGetter(private val owner: ViewModelOwner) : () -> Any {
    override fun invoke(): Any {
        return owner.defaultViewModelProviderFactory
    }
}

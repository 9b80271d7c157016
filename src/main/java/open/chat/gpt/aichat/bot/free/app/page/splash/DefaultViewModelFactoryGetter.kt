/*
 * Returns the owner's default ViewModel provider factory each time it is invoked, typed as Any.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity

class DefaultViewModelFactoryGetter(private val owner: ComponentActivity) : () -> Any {
    override fun invoke(): Any {
        return owner.defaultViewModelProviderFactory
    }
}

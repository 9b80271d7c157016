/*
 * Returns the owner's ViewModel store on each invocation, typed as Any.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity

class ViewModelStoreGetter(private val owner: ComponentActivity) : () -> Any {
    override fun invoke(): Any {
        return owner.viewModelStore
    }
}

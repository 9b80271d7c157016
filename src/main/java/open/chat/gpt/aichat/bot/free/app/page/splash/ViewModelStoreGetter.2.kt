/*
 * Returns the owner's ViewModel store on each invocation, typed as Any.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import component.ViewModelOwner

class ViewModelStoreGetter(private val owner: ViewModelOwner) : () -> Any {
    override fun invoke(): Any {
        return owner.viewModelStore
    }
}

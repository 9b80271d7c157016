/*
 * Function object that returns the activity's ViewModelStore each time it is called, exposed as
 * Any to fit a () -> Any? signature.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import androidx.activity.ComponentActivity

class RoleActivityViewModelStoreGetter(
    private val activity: ComponentActivity):
 () -> Any? {
    override operator fun invoke(): Any {
        val viewModelStore = activity.viewModelStore
        return viewModelStore
    }
}

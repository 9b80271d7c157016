/*
 * Returns the activity's ViewModelStore each time it is invoked.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity

class ViewModelStoreGetter(private val activity: ComponentActivity) : Function0<Any> {
    override fun invoke(): Any {
        return this.activity.viewModelStore
    }
}

/*
 * Returns the activity's default ViewModel factory when invoked, not when constructed.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.activity.ComponentActivity

class ViewModelFactoryGetter(private val activity: ComponentActivity) : Function0<Any> {
    override fun invoke(): Any {
        return this.activity.defaultViewModelProviderFactory
    }
}

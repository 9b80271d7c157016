/*
 * Function object that returns the activity's default ViewModelProvider factory on each call, read
 * from the activity each time rather than kept here.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import androidx.activity.ComponentActivity

class RoleActivityDefaultFactoryGetter(
    private val activity: ComponentActivity):
 () -> Any? {
    override operator fun invoke(): Any {
        val defaultViewModelProviderFactory = 
        activity.defaultViewModelProviderFactory
        return defaultViewModelProviderFactory
    }
}

/*
 * Function object that returns the activity's default ViewModel creation extras on each call,
 * typed as Any to fit a () -> Any? slot.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import androidx.activity.ComponentActivity

class RoleActivityCreationExtrasGetter(
    private val activity: ComponentActivity):
 () -> Any? {
    override operator fun invoke(): Any {
        val defaultViewModelCreationExtras = 
        activity.defaultViewModelCreationExtras
        return defaultViewModelCreationExtras
    }
}

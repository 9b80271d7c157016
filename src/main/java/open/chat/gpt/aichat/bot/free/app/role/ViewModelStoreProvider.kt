/*
 * Exposes the activity's view-model store as a () -> ViewModelStore function, read on each invoke.
 */
package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.ViewModelStore
import androidx.activity.ComponentActivity

class ViewModelStoreProvider(private val activity: ComponentActivity) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

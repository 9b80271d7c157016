/*
 * Wraps an activity as a function returning its ViewModel store on each call.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

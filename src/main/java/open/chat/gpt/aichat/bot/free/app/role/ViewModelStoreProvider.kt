package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.ViewModelStore
import c.j_2

class ViewModelStoreProvider(private val activity: j_2) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

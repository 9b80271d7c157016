package open.chat.gpt.aichat.bot.free.app.page.iap

import activity.ViewModelOwner
import androidx.lifecycle.ViewModelStore
import callback.Callback0
import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider(private val owner: ViewModelOwner) : Lambda<ViewModelStore>(0),
    Callback0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return owner.viewModelStore
    }
}

/*
 * Supplies the owning activity's ViewModelStore as a no-argument function, read from the activity
 * on each invoke rather than captured.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider(private val owner: ComponentActivity) : Lambda<ViewModelStore>(0),
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return owner.viewModelStore
    }
}

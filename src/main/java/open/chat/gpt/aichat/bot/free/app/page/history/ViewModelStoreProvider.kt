/*
 * Zero-argument function that returns the given owner's view-model store each time it is called.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class ViewModelStoreProvider(val viewModelOwner: ComponentActivity) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.viewModelStore
    }
}

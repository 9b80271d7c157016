/*
 * Zero-argument function returning the owner's view-model store, read fresh on each call.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class ViewModelStoreFallback(val viewModelOwner: ComponentActivity) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.viewModelStore
    }
}

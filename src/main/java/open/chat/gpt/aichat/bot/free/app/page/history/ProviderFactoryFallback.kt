/*
 * Zero-argument function returning the owner's default view-model provider factory, read fresh on
 * each call.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class ProviderFactoryFallback(val viewModelOwner: ComponentActivity) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.defaultViewModelProviderFactory
    }
}

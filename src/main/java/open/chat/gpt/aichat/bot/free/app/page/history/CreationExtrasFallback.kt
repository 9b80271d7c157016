/*
 * Zero-argument function returning the owner's default creation extras, read fresh each time it is
 * invoked.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class CreationExtrasFallback(val viewModelOwner: ComponentActivity) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.defaultViewModelCreationExtras
    }
}

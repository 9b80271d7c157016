/*
 * Zero-argument function that reads the given owner's default view-model creation extras anew on
 * every call.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class CreationExtrasProvider(val viewModelOwner: ComponentActivity) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.defaultViewModelCreationExtras
    }
}

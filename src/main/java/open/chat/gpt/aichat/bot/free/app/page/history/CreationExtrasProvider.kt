/*
 * Zero-argument function that reads the given owner's default view-model creation extras anew on
 * every call.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import c.ViewModelOwner
import kotlin.jvm.internal.Lambda

class CreationExtrasProvider(val viewModelOwner: ViewModelOwner) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.defaultViewModelCreationExtras
    }
}

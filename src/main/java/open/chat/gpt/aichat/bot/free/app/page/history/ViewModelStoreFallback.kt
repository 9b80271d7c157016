/*
 * Zero-argument function returning the owner's view-model store, read fresh on each call.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import c.ViewModelOwner
import kotlin.jvm.internal.Lambda

class ViewModelStoreFallback(val viewModelOwner: ViewModelOwner) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return viewModelOwner.viewModelStore
    }
}

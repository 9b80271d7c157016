/*
 * A zero-argument function object that returns the activity's default view-model provider factory
 * each time it is invoked.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class ViewModelFactoryGetter(
    private val owner: ComponentActivity
) : Lambda<Any>(0), () -> Any {

    override fun invoke(): Any {
        return owner.defaultViewModelProviderFactory
    }
}

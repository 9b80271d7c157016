/*
 * Wraps an activity as a no-argument function that returns its default view-model provider factory
 * on each call.
 */
package open.chat.gpt.aichat.bot.free.app.home

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

class DefaultViewModelFactoryGetter(val activity: ComponentActivity): Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return activity.defaultViewModelProviderFactory
    }
}

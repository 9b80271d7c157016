/*
 * Zero-argument function returning the activity's default view-model creation extras, read on each
 * call.
 */
package open.chat.gpt.aichat.bot.free.app.history

import androidx.activity.ComponentActivity
import kotlin.jvm.internal.Lambda

internal class CreationExtrasLambda(private val activity: ComponentActivity) : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return activity.defaultViewModelCreationExtras
    }
}

/*
 * Supplies the owning activity's default ViewModel creation extras as a no-argument function,
 * fetching them from the activity on every invoke.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ViewModelCreationExtrasProvider(
    private val owner: ComponentActivity,
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return owner.defaultViewModelCreationExtras
    }
}

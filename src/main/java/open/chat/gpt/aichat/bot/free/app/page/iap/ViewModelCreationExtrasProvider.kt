package open.chat.gpt.aichat.bot.free.app.page.iap

import activity.ViewModelOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ViewModelCreationExtrasProvider(
    private val owner: ViewModelOwner,
) : Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return owner.defaultViewModelCreationExtras
    }
}

package open.chat.gpt.aichat.bot.free.app.page.iap

import activity.ViewModelOwner
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class DefaultViewModelFactoryProvider(
    private val owner: ViewModelOwner,
) : Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return owner.defaultViewModelProviderFactory
    }
}

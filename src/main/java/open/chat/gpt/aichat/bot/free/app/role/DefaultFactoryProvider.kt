package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.ViewModelProvider.Factory
import c.j_2

class DefaultFactoryProvider(private val activity: j_2) : Function0<Factory> {
    override fun invoke(): Factory {
        return activity.defaultViewModelProviderFactory
    }
}

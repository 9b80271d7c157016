package open.chat.gpt.aichat.bot.free.app.splash

import androidx.lifecycle.ViewModelProvider
import c.ComponentActivity

class ViewModelFactoryGetter(private val componentActivity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return componentActivity.defaultViewModelProviderFactory
    }
}

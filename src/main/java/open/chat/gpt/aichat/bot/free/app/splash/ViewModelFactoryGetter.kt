package open.chat.gpt.aichat.bot.free.app.splash

import androidx.lifecycle.ViewModelProvider
import androidx.activity.ComponentActivity

class ViewModelFactoryGetter(private val componentActivity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return componentActivity.defaultViewModelProviderFactory
    }
}

package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.viewmodel.CreationExtras
import c.j_2

class CreationExtrasProvider(private val activity: j_2) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }
}

package open.chat.gpt.aichat.bot.free.app.iap

import c.j_2
import kotlin.jvm.internal.Lambda

class CreationExtrasGetter(val activity: j_2): Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        return activity.getDefaultViewModelCreationExtras()
    }
}

package app.iap

import app.image.Analytics
import app.image.ValueCallback
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

class RestoreClickObserver(private val activity: IapActivity) : ValueCallback<Any?> {
    override fun accept(param: Any?) {
        param as Boolean
        activity.getViewModel().trackClick("Restore_click")
        activity.getViewModel().trackAction("Restore_click")
        if (activity.isSplashSource()) {
            val eventName = "Restore_click"
            Analytics.logEventWithParams(
                activity.getUserDataRepo().getGuideType(), eventName, activity.getViewModel().getSessionKey()
            )
        }
    }
}

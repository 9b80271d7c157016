package app.iap

import app.image.Analytics
import app.image.ValueCallback
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

class FreeTrialClickObserver(private val activity: IapActivity) : ValueCallback<Any?> {
    override fun accept(param: Any?) {
        val isFreeTrial = param as Boolean
        if (isFreeTrial) {
            activity.getViewModel().trackClick("freetrial_open_click")
            activity.getViewModel().trackAction("freetrial_open_click")
            if (activity.isSplashSource()) {
                val eventName = "freetrial_open_click"
                Analytics.logEventWithParams(
                    activity.getUserDataRepo().getGuideType(), eventName, activity.getViewModel().getSessionKey()
                )
            }
        } else {
            if (activity.getViewModel().clickType == 2) {
                activity.getViewModel().trackClick("freetrial_close_click")
                activity.getViewModel().trackAction("freetrial_close_click")
                if (activity.isSplashSource()) {
                    val eventName = "freetrial_close_click"
                    Analytics.logEventWithParams(
                        activity.getUserDataRepo().getGuideType(), eventName, activity.getViewModel().getSessionKey()
                    )
                }
            }
        }
    }
}

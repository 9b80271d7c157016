/*
 * Logs clicks on the free-trial toggle. Switching it on logs "freetrial_open_click". Switching it
 * off logs "freetrial_close_click", but only when selectedPlan is 2. Each logged click goes to
 * both view-model log calls, plus an analytics event with guide type and free-trial state when the
 * page came from splash.
 */
package app.iap

import app.image.Analytics
import app.image.ValueCallback
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

class FreeTrialClickObserver(private val activity: IapActivity) : ValueCallback<Any?> {
    override fun accept(param: Any?) {
        // The cast throws if the value is null or not a Boolean.
        val isFreeTrial = param as Boolean
        if (isFreeTrial) {
            activity.viewModel.logSubscriptionFrom("freetrial_open_click")
            activity.viewModel.logSub2Event("freetrial_open_click")
            if (activity.isSplashSource) {
                val eventName = "freetrial_open_click"
                Analytics.logEventWithParams(
                    activity.userDataRepo.getGuideType(), eventName, activity.viewModel.hasFreeTrial()
                )
            }
        } else {
            if (activity.viewModel.selectedPlan == 2) {
                activity.viewModel.logSubscriptionFrom("freetrial_close_click")
                activity.viewModel.logSub2Event("freetrial_close_click")
                if (activity.isSplashSource) {
                    val eventName = "freetrial_close_click"
                    Analytics.logEventWithParams(
                        activity.userDataRepo.getGuideType(), eventName, activity.viewModel.hasFreeTrial()
                    )
                }
            }
        }
    }
}

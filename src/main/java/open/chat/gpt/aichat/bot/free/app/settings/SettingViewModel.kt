/*
 * Settings view model that passes the application, the chat stats repository and the billing
 * repository to BaseViewModel, and also keeps the rate state.
 */
package open.chat.gpt.aichat.bot.free.app.settings

import android.app.Application
import app.iap.repo.IapRepo
import app.chat.UsageState2
import repository.RateState
import base.BaseViewModel

class SettingViewModel(
    val application: Application,
    val userDataRepo: UsageState2,
    val rateUsRepo: RateState,
    iapRepo: IapRepo
) : BaseViewModel(
    application,
    iapRepo,
    userDataRepo
) {

}

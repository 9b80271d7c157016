/*
 * Settings view model that passes the application, the chat stats repository and the billing
 * repository to BaseViewModel, and also keeps the rate state.
 */
package open.chat.gpt.aichat.bot.free.app.settings

import android.app.Application
import app.iap.repo.IapRepo
import app.chat.UsageState2
import app.chat.UsageState
import base.BaseViewModel

class SettingViewModel(
    val application: Application,
    val userDataRepo: UsageState2,
    val rateUsRepo: UsageState,
    iapRepo: IapRepo
) : BaseViewModel(
    application,
    iapRepo,
    userDataRepo
) {

}

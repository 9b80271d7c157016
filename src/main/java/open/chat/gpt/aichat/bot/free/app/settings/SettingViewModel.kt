/*
 * Settings view model that passes the application, the chat stats repository and the billing
 * repository to BaseViewModel, and also keeps the rate state.
 */
package open.chat.gpt.aichat.bot.free.app.settings

import android.app.Application
import billing.IapRepo
import repository.ChatStatsRepo
import repository.RateState
import viewmodel.BaseViewModel

class SettingViewModel(
    val application: Application,
    val userDataRepo: ChatStatsRepo,
    val rateUsRepo: RateState,
    iapRepo: IapRepo
) : BaseViewModel(
    application,
    iapRepo,
    userDataRepo
) {

}

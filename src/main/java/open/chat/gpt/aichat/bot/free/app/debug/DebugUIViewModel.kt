/*
 * Passes the application, IapRepo and UsageState2 up to BaseIapViewModel and exposes the
 * UsageState2 as configStore.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import android.app.Application
import app.chat.UsageState2
import app.iap.BaseIapViewModel
import app.iap.repo.IapRepo

class DebugUIViewModel(
    application: Application,
    iapRepo: IapRepo,
    val  configStore: UsageState2,

) : BaseIapViewModel(application,iapRepo,configStore)

/*
 * Extends BaseIapViewModel with the guide's current step, a LiveData that starts at 1, and also
 * exposes the application and the UsageState2 repo as public fields.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.iap.BaseIapViewModel
import app.iap.repo.IapRepo
import app.chat.UsageState2

class GuideViewModel(
    application: Application,
    iapRepo: IapRepo,
    userDataRepo: UsageState2
) : BaseIapViewModel(application, iapRepo, userDataRepo) {
    val app: Application = application
    val dataRepo: UsageState2 = userDataRepo

    // 引导页面相关状态
    val pageEvent = MutableLiveData<Int>(1)

    // Guide A's pager: its seven pages
    val pageConfig = PageConfig()

    class PageConfig {
        fun stepCount(): Int = 7
    }
}

package open.chat.gpt.aichat.bot.free.app.home

import ae.e_2
import android.app.Application
import androidx.lifecycle.b0_2
import billing.BillingHelper
import core.AdManager
import app.chat.UsageState2
import core.RateState
import app.chat.RemoteConfig
import jc.a_2
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import tasks.LoadPagesBlock
import base.BaseViewModel
import ye.p0_2

class MainViewModel(
    application: Application,
    billingHelper: BillingHelper,
    val repository: RateState,
    val settings: UsageState2,
    val database: AppDatabase
): BaseViewModel(
    application,
    billingHelper,
    settings
) {

    val application: Application = application
    val liveData: b0_2<Map<Long, List<Long>>> = b0_2()
    var selectedIndex: Int = 0

    var state: MainActivity.Screen = MainActivity.Screen.DEFAULT

    init {
        a_2.A(e_2.r(this), p0_2.b, LoadPagesBlock(this, null), 2)

        val adManager = AdManager
        if(adManager.get().first == null || adManager.get().second == null) {
            adManager.get().init(settings)
        }

        val remoteConfig = RemoteConfig
        remoteConfig.get().init(application)
    }
}

/*
 * Main screen view model. On creation it starts loading the robot-to-message-id history map on the
 * IO dispatcher and asks RemoteConfig to load remote settings for the application. It also tracks
 * which page is shown and where the screen was entered from, counts home openings in settings, and
 * exposes subscription status from its base class.
 */
package open.chat.gpt.aichat.bot.free.app.page.main

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.chat.UsageState2
import app.injection.HistoryRoleIdMapInit
import app.chat.UsageState
import app.chat.RemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import base.BaseViewModel

class MainViewModel(
    application: Application,
    val rateRepository: UsageState,
    val settings: UsageState2,
    val database: AppDatabase
): BaseViewModel(
    application,
    rateRepository,
    settings
) {

    val application: Application = application
    // robot id -> ids of its stored role-chat messages
    val historyRoleIdMap: MutableLiveData<Map<Long, List<Long>>> = MutableLiveData()
    var enterPageFrom: Int = 101

    var positionType: MainActivity.PageType = MainActivity.PageType.CHATS

    init {
        loadConversations()

        val remoteConfig = RemoteConfig
        remoteConfig.get().loadRemoteConfig(application)
    }

    // the home screen's open count, which the rate dialog reads (pl_sht)
    fun updateHomeOpenTimes() {
        // Example: a stored total of 4 becomes 5, which is set on settings in memory and also
        // written to prefs, so both agree on the next read.
        val times = settings.getSessionHoursTotal() + 1
        settings.sessionHoursTotal = times
        settings.prefs.putLong("pl_sht", times)
    }

    fun isSubscribe(): Boolean = isSubscribed()

    fun loadConversations() {
        // Loading runs on the IO dispatcher inside viewModelScope, so it stays off the main thread
        // and is cancelled when the model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            HistoryRoleIdMapInit(this@MainViewModel).invokeSuspend()
        }
    }
}

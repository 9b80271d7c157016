/*
 * Builds a map from each reward history id to its role ids, reading the database on the calling
 * thread, then publishes the map on the main thread. The nested updater only assigns the finished
 * map to the view model's historyRoleIdMap.
 */
package app.injection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import open.chat.gpt.aichat.bot.free.app.page.main.MainViewModel

class HistoryRoleIdMapInit(private val mainViewModel: MainViewModel) {
    fun invokeSuspend() {
        val historyMap = this.mainViewModel.settings.getRewardHistoryIds().fold(mutableMapOf<Long, List<Long>>()) { acc, id ->
            val longId = id.toLong()
            val role = this.mainViewModel.database.historyRoleDao().getRoleIds(longId)
            // Ids with no roles are left out, so the published map can be empty.
            if (role.isNotEmpty()) {
                acc[longId] = role
            }
            acc
        }
        // The collected map is published on the main thread
        GlobalScope.launch(Dispatchers.Main) {
            HistoryMapUpdater(this@HistoryRoleIdMapInit, historyMap).invokeSuspend()
        }
    }

    private class HistoryMapUpdater(
        private val historyRoleIdMapInit: HistoryRoleIdMapInit,
        private val historyMap: MutableMap<Long, List<Long>>
    ) {
        fun invokeSuspend() {
            historyRoleIdMapInit.mainViewModel.historyRoleIdMap.value = historyMap
        }
    }
}

/*
 * Builds one history entry per robot id from the stats repo. For each role, the first stored
 * message id gives the start time and header, and the last gives the end time, content and state.
 * The database reads run on the IO dispatcher. Sorting, comparing with the current list and
 * updating run in a GlobalScope coroutine on Main.
 */
package open.chat.gpt.aichat.bot.free.app.history.robots

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.b0_2
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.RobotHistoryItem
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import repo.ChatStatsRepo
import util.LogUtil
import java.util.Collections

internal class RobotsHistoryViewModel(
    application: Application,
    val database: AppDatabase,
    val chatStatsRepo: ChatStatsRepo
) : ViewModel() {

    val selectedPosition = b0_2(0)
    val robotHistory = b0_2<ArrayList<RobotHistoryItem>>()
    val isLoading = b0_2<Boolean>(false)

    init {
        LogUtil.decode("OHA5bDljCHQ9bx9DNW4kZQh0", "2tmuxE3n")
        initHistoryRoleListLD()
    }

    fun clearSelection() {
        robotHistory.d()?.forEach { it.selected = false }
        selectedPosition.i(0)
    }

    /**
     * Each call reads every role again from the database.
     */
    fun initHistoryRoleListLD() {
        viewModelScope.launch(Dispatchers.IO) {
            val tempHistory = ArrayList<RobotHistoryItem>()
            for (it in chatStatsRepo.getRobotIds()) {
                val msgList = database.messageDao().getMessageIdsByRole(it)
                // Roles with no message ids give no entry, so first() and last() below always have
                // an element.
                if (msgList.isNotEmpty()) {
                    val firstMsg = database.messageDao().getMessage(msgList.first())
                    if (firstMsg != null) {
                        val lastMsg = database.messageDao().getMessage(msgList.last())
                        // If either end message is missing, the role is left out.
                        if (lastMsg != null) tempHistory.add(
                            RobotHistoryItem(firstMsg.time, lastMsg.time,
                                it,
                                firstMsg.header, msgList, lastMsg.content, lastMsg.state)
                        )
                    }
                }
            }
            // The result is published on the main thread without waiting for it
            GlobalScope.launch(Dispatchers.Main) {
                // Entries are sorted by the last message id, highest first, so last ids 12 and 30
                // come out as 30, then 12. A list of 0 or 1 entries is left as it is.
                if (tempHistory.size>1) {
                    // Newest first, by the last message id of each entry
                    Collections.sort(tempHistory) { lhs, rhs ->
                        compareValues(
                            rhs.messageIds.last(),
                            lhs.messageIds.last()
                        )
                    }
                }
                // A null current value counts as empty, so an empty result matches it and is not
                // set.
                val old = robotHistory.d() ?: ArrayList()
                var identical = tempHistory.size == old.size
                if (identical) {
                    for (i in tempHistory.indices) {
                        // Only start time and message ids are compared, so a change to content or
                        // state with the same ids leaves the list as it was.
                        if (tempHistory[i].startTime != old[i].startTime ||
                            tempHistory[i].messageIds != old[i].messageIds) {
                            identical = false
                            break
                        }
                    }
                }
                // The value is replaced only when a size or a compared field differs.
                if (!identical) robotHistory.i(tempHistory)
            }
        }
    }
}

/*
 * Loads the chats whose ids come from userDataRepo.getRewardHistoryIds, turns each chat that has
 * stored messages into a HistoryItem, and publishes the list through historyList. Loading starts
 * once, at construction. Database reads run on the IO dispatcher, and sorting and the LiveData
 * write run on the main thread. selectedIndex and each item's selected flag hold the selection
 * state, which clearSelection resets.
 */
package open.chat.gpt.aichat.bot.free.app.page.history.robots

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.UsageState2
import history.HistoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase

class RobotsHistoryViewModel(
    application: Application,
    val database: AppDatabase,
    val userDataRepo: UsageState2
) : ViewModel() {
    val selectedIndex = MutableLiveData(0)
    /**
     * Stays null until the first load publishes a list, and the loader compares new results
     * against its current value.
     */
    val historyList = MutableLiveData<ArrayList<HistoryItem>>()
    val selectionMode = MutableLiveData(false)

    init {
        initHistoryRoleListLD()
    }




    fun clearSelection() {
        // Items are changed in place, so historyList is not reassigned and its observers are not
        // handed a new value.
        historyList.value?.forEach { it.selected = false }
        selectedIndex.value = 0
    }

    fun initHistoryRoleListLD() {
        viewModelScope.launch(context = Dispatchers.IO) {
            val list = arrayListOf<HistoryItem>()
            val rewardHistoryIds = userDataRepo.getRewardHistoryIds()
            rewardHistoryIds.forEach { id ->
                val mids = database.messageDao().getMessagesByChat(id)
                // Chats with no messages, or whose first or last message cannot be loaded, are
                // skipped, so every item has at least one message id for the comparator.
                if (mids.isNotEmpty()) {
                    val firstId = mids.first()
                    val msgFirst = database.messageDao().loadMessageById(firstId)
                    if (msgFirst != null) {
                        val lastId = mids.last()
                        val msgLast = database.messageDao().loadMessageById(lastId)
                        if (msgLast != null) {
                            list.add(
                                HistoryItem(
                                    msgFirst.timestamp,
                                    msgLast.timestamp,
                                    id,
                                    msgFirst.chatType,
                                    mids,
                                    msgLast.text,
                                    msgLast.state
                                )
                            )
                        }
                    }
                }
            }
            // 根据历史记录中最后一条消息的 id 进行降序排序（最新的在前面）
            GlobalScope.launch(Dispatchers.Main) {
                if (list.size > 1) {
                    list.sortWith(HistoryTimeComparator())
                }
                val oldList = historyList.value ?: arrayListOf()
                // 判断是否不一样
                var isSame = list.size == oldList.size
                if (isSame) {
                    for (i in list.indices) {
                        if (list[i].id != oldList[i].id || list[i].messageIds != oldList[i].messageIds) {
                            isSame = false
                            break
                        }
                    }
                }

                if (!isSame) {
                    historyList.value = list
                }
            }
        }
    }

    private class HistoryTimeComparator : Comparator<HistoryItem> {
        override fun compare(item1: HistoryItem, item2: HistoryItem): Int {
            // The arguments are swapped, so larger last message ids come first: last ids 5 and 9
            // are ordered 9, 5.
            return compareValues(item2.messageIds.last(), item1.messageIds.last())
        }
    }

}

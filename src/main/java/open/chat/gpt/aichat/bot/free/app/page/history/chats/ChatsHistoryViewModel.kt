/*
 * Keeps the chat history list live. On creation it subscribes to all stored messages in the
 * database, and HistoryCollector rebuilds the items list on each emission. The loading flag and
 * unreadCount are plain observable values for the screen.
 */
package open.chat.gpt.aichat.bot.free.app.page.history.chats

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import zf.ChatItem

class ChatsHistoryViewModel(val application: Application, val database: AppDatabase) : ViewModel() {

    val unreadCount: MutableLiveData<Int> = MutableLiveData(0)
    val items: MutableLiveData<ArrayList<ChatItem>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The subscription runs in viewModelScope, so it stops when this view model is cleared.
     */
    init {
        viewModelScope.launch {
            database.messageDao().observeAll().collect(HistoryCollector(this@ChatsHistoryViewModel))
        }
    }

    /**
     * Clears the selected flag on the existing item objects in place and does not publish a new
     * list, then resets unreadCount to 0. If there is no list, only the reset happens.
     */
    fun deselectAll() {
        val value = items.value
        if (value != null) {
            val iterator = value.iterator()
            while (iterator.hasNext()) {
                iterator.next().selected = false
            }
        }
        unreadCount.value = 0
    }
}

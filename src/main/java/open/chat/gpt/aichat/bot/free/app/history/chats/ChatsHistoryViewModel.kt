/*
 * Holds the chat history screen state: a selected position starting at 0, a history list and a
 * loading flag starting at false. On creation it collects the getAllMessages flow in
 * viewModelScope, so collection stops when the view model is cleared. ChatsHistoryCollector turns
 * each emission into history items.
 */
package open.chat.gpt.aichat.bot.free.app.history.chats

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.b0_2
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import model.ChatHistoryItem
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import util.LogUtil

internal class ChatsHistoryViewModel(
    val application: Application,
    val database: AppDatabase
) : ViewModel() {

    val selectedPosition = b0_2(0)
    val chatHistory = b0_2<ArrayList<ChatHistoryItem>>()
    val isLoading = b0_2<Boolean>(false)

    init {
        LogUtil.decode("GHAibC9jVnRbbx9DIm42ZQF0", "17yRF7xM")
        viewModelScope.launch {
            database.messageDao().getAllMessages().collect(ChatsHistoryCollector(this@ChatsHistoryViewModel))
        }
    }

    fun clearSelection() {
        // Items are changed in place; if d() gives null, no item is touched.
        chatHistory.d()?.forEach { it.selected = false }
        selectedPosition.i(0)
    }
}

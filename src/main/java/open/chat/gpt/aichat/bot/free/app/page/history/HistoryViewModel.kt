/*
 * Holds the history screen's shared state as observable values: a position starting at 0, an
 * edit-mode flag starting off, a selected count and a list total starting at 0, and the tab shown.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase

class HistoryViewModel(application: Application, appDatabase: AppDatabase) : ViewModel() {

    val position: MutableLiveData<Int> = MutableLiveData(0)
    val editMode: MutableLiveData<Boolean> = MutableLiveData(false)
    val selectedCount: MutableLiveData<Int> = MutableLiveData(0)
    val totalCount: MutableLiveData<Int> = MutableLiveData(0)
    var currentPage = TabIndex.ROBOTS

    /**
     * Null and false both turn edit mode on, and only true turns it off.
     */
    fun switchEditMode() {
        val value = editMode.value
        editMode.value = value != true
    }
}

enum class TabIndex { ROBOTS, CHATS }

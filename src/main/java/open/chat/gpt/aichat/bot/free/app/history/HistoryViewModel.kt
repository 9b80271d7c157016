/*
 * Keeps view state as live data: a count, an edit-mode flag and a selected count, which start at 0
 * or false, plus a sort mode that starts at DEFAULT.
 */
package open.chat.gpt.aichat.bot.free.app.history

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase

class HistoryViewModel(
    application: Application,
    db: AppDatabase
) : ViewModel() {

    val count = MutableLiveData<Int>(0)
    val editMode = MutableLiveData(false)
    val selectedCount = MutableLiveData(0)

    fun toggleEditMode() {
        // A null value is read as false, so the first toggle passes true.
        editMode.i(!(editMode.value ?: false))
    }

    /**
     * 排序方式
     */
    var sortMode: HistoryActivity.SortMode = HistoryActivity.SortMode.DEFAULT
}

/*
 * Handles the two outcomes of the delete dialog shown from the robots history list. Cancel leaves
 * edit mode, hides the delete tip and clears selection mode on the adapter. Confirm gathers the
 * selected entries, deletes their stored messages on an IO coroutine, removes their ids from the
 * saved reward history ids, reloads the list, leaves edit mode and shows a custom toast near the
 * bottom. It works through the fragment's public view models and views, so it assumes the
 * fragment's views are already set up.
 */
package app.robots.history

import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.R
import history.HistoryDeleteDialog

class DeleteDialogListener(private val fragment: RobotsHistoryFragment) : HistoryDeleteDialog.Listener {

    override fun onCancel() {
        fragment.historyViewModel.switchEditMode()
        fragment.tipView?.visibility = View.GONE
        // The adapter is reset here directly, as well as through the edit-mode toggle above.
        fragment.adapter?.apply {
            selectMode = false
            notifyDataSetChanged()
        }
    }

    override fun onConfirmDelete() {
        val model = fragment.robotsViewModel
        // One pass fills both lists: a selected entry with three message ids adds one robot id and
        // three message ids. A null list leaves both lists empty, but the list is still reloaded.
        val robotIds = ArrayList<Long>()
        val messageIds = ArrayList<Long>()
        model.historyList.value?.forEach { item ->
            if (item.selected) {
                robotIds.add(item.id)
                for (id in item.messageIds) {
                    messageIds.add(id)
                }
            }
        }
        // Stored messages of the selected entries are removed in the background
        model.viewModelScope.launch(Dispatchers.IO) {
            for (id in messageIds) {
                model.database.messageDao().deleteById(id)
            }
        }
        val store = model.userDataRepo
        val remaining = store.getRewardHistoryIds()
        // An id that is not in the saved list is simply not removed, so the rest of the saved ids
        // are kept.
        for (id in robotIds) {
            remaining.remove(id)
        }
        store.saveRewardHistoryIds(remaining)
        model.initHistoryRoleListLD()
        fragment.historyViewModel.switchEditMode()
        // If the fragment has no context, no toast is shown, but the deletion and reload above
        // have already run.
        val context = fragment.context ?: return
        val bottomHeight = fragment.resources.getDimension(R.dimen.dp_70).toInt()
        val tip: String? = fragment.getString(2131820662)
        val toast = Toast(context)
        val view = View.inflate(context, R.layout.toast_robots_history_delete, null)
        toast.view = view
        // The toast is centred at the bottom and raised by the dp_70 dimension converted to
        // pixels.
        toast.setGravity(Gravity.BOTTOM, 0, bottomHeight)
        toast.duration = Toast.LENGTH_SHORT
        // The text is set only when the string lookup returns a value; otherwise the layout's own
        // text is kept.
        if (tip != null) {
            view.findViewById<AppCompatTextView>(R.id.tv_content).text = tip
        }
        toast.show()
    }
}

/*
 * Runs one deferred action picked by taskType, with key as an int argument and value as the object
 * it acts on. Type 0 reports a font failure, type 1 passes key and value to u_2.b, type 2
 * refreshes one chat row, and any other type schedules a height update on an options dialog's
 * list.
 */
package app.color

import androidx.core.content.res.ResourcesCompat
import com.inmobi.media.k1_2
import com.inmobi.media.u_2

import app.chat.list.ChatAdapter

import dialog.MeasuredHeightRunnable
import dialog.OptionsDialog

class DispatchRunnable : Runnable {
    val taskType: Int
    val key: Int
    val value: Any?

    constructor(key: Int, task: k1_2) {
        // This constructor always selects type 1.
        this.taskType = 1
        this.key = key
        this.value = task
    }

    constructor(value: Any?, key: Int, taskType: Int) {
        this.taskType = taskType
        this.key = key
        this.value = value
    }

    override fun run() {
        when (taskType) {
            0 -> (value as ResourcesCompat.FontCallback).onFontRetrievalFailed(key)
            1 -> u_2.b(key, value as k1_2?)
            2 -> {
                val adapter = value as ChatAdapter
                val activity = adapter.activity
                // Skips the refresh once the activity is finishing or destroyed; an
                // IllegalStateException from the notify call is logged, not rethrown.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    try {
                        adapter.notifyItemChanged(key)
                    } catch (e: IllegalStateException) {
                        android.util.Log.e("ChatAdapter", "Failed to notify item changed: " + e.message)
                    }
                }
            }
            else -> {
                val optionsDialog = value as OptionsDialog
                val dialogView = optionsDialog.dialogView
                // When the dialog view is null, key stands in for the measured height.
                val height = dialogView?.measuredHeight ?: key
                val recyclerView = optionsDialog.recyclerView
                // With no recycler view nothing is posted.
                if (recyclerView != null) {
                    recyclerView.post(MeasuredHeightRunnable(optionsDialog, key, height))
                }
            }
        }
    }
}

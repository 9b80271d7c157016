/*
 * Removes the selected document at a given list position as an adapter callback. It updates the
 * delegate's file cache, its selectedFiles list and its adapter together, and hides the
 * RecyclerView when no documents remain.
 */
package chat.delegate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import util.Logger
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class RemoveDocumentAction(
    private val delegate: DocumentToolsDelegateImpl,
    private val recyclerView: RecyclerView,
    private val activity: ChatActivity
) : Function1<Int, Unit> {
    override fun invoke(position: Int) {
        Logger.log("DocumentToolsDelegate", "Removing document at position: $position")
        delegate.let { impl ->
            if (position in impl.selectedFiles.indices) {
                val removedItem = impl.selectedFiles[position]
                impl.fileCache.remove(removedItem)
                // The item is read before removeAt so the same object can be dropped from the
                // cache. The adapter is notified only after the list has shrunk, so its item count
                // matches the data.
                impl.selectedFiles.removeAt(position)
                impl.adapter?.notifyItemRemoved(position)
                if (impl.selectedFiles.isEmpty()) {
                    Logger.log("DocumentToolsDelegate", "No documents left, hiding RecyclerView")
                    recyclerView.visibility = View.GONE
                }
            }
        }
        // Runs for every call so the send button state follows the current selection.
        activity.updateSendButton()
    }
}

/*
 * Removes the attachment at the given index from the uploader and from the adapter, refreshes the
 * send button, and hides the list once it is empty.
 */
package chat.delegate

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import util.Logger

class RemoveImageAction(val delegate: ImageAnalysisDelegate, val activity: ChatActivity, val recyclerView: RecyclerView) :
    (Int) -> Unit {
    override fun invoke(index: Int) {
        Logger.debug("ImageAnalysisDelegate", "Removing image at position: $index")

        // getOrNull means an out-of-range index skips the uploader removal instead of throwing.
        val fileInfo = delegate.adapter?.items?.getOrNull(index)
        fileInfo?.let { delegate.uploader.remove(it) }

        delegate.adapter?.let {
            // The bounds check protects removeAt, so an invalid index leaves the list unchanged.
            if (index >= 0 && index <= it.items.lastIndex) {
                it.items.removeAt(index)
                it.notifyItemRemoved(index)
            }
        }

        activity.updateSendButton()

        if (delegate.adapter?.items?.isEmpty() == true) {
            Logger.debug("ImageAnalysisDelegate", "No images left, hiding RecyclerView")
            recyclerView.visibility = View.GONE
        }
    }
}

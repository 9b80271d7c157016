/*
 * Item decoration that puts spacing pixels to the right of each document item except the last, so
 * the row ends flush with the list edge.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DocumentToolsDelegateImplAddDocumentItemDecorationClosure(val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        outRect.right = spacing
        // With no adapter attached, every item keeps the gap.
        parent.adapter?.let { adapter ->
            if (parent.getChildAdapterPosition(view) == adapter.itemCount - 1) {
                outRect.right = 0
            }
        }
    }
}

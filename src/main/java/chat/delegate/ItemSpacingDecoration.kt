package chat.delegate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item spacing decoration
 */
class ItemSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Set right margin except for the last item
        outRect.right = spacing
        
        val adapter = parent.adapter
        val isLastItem = if (adapter != null) {
            val itemCount = adapter.itemCount
            val itemPosition = parent.getChildAdapterPosition(view)
            itemPosition == itemCount - 1
        } else {
            false
        }
        
        // Last item has no right margin
        if (isLastItem) {
            outRect.right = 0
        }
    }
}

/*
 * Shows the form's picked photos as square thumbnails followed by one add cell. The add cell's
 * click goes to a ButtonClickListener built with this adapter and case 3.
 */
package attachments

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.handlers.ButtonClickListener
import feedback.ItemType
import feedback.PhotoItem

// The attachment list of a form: the picked images, then an add cell that asks the listener to add an attachment.
class AttachmentAdapter(val context: Context, val items: ArrayList<PhotoItem>, val listener: Listener) :
    RecyclerView.Adapter<AttachmentAdapter.Holder>() {

    interface Listener {
        fun onAddAttachment()
    }

    /**
     * Adds the add cell only if the list has none, so handing the same list to a new adapter does
     * not add a second one.
     */
    init {
        // new photos go in at the front, so the add cell stays last
        if (items.none { it.type == ItemType.ADD }) {
            items.add(PhotoItem("", ItemType.ADD))
        }
    }

    /**
     * The item's type doubles as the view type, which lets onCreateViewHolder tell the add cell
     * apart.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Sizes are dp converted to pixels and truncated. At density 2.75 a cell is 198 px with 11
        // px margins.
        val size = (72 * context.resources.displayMetrics.density).toInt()
        val margin = (4 * context.resources.displayMetrics.density).toInt()
        val view = ImageView(context)
        view.layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) }
        // The add icon keeps its own size in the middle of the cell, while photos are cropped to
        // fill the square.
        view.scaleType = if (viewType == ItemType.ADD) ImageView.ScaleType.CENTER else ImageView.ScaleType.CENTER_CROP
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        if (item.type == ItemType.ADD) {
            holder.image.setImageResource(android.R.drawable.ic_input_add)
            holder.image.setOnClickListener(ButtonClickListener(this, 3))
        } else {
            holder.image.setImageURI(Uri.parse(item.uri))
            // Photo cells get no click listener, so only the add cell reacts to taps.
            holder.image.setOnClickListener(null)
        }
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)
}

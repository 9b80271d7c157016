/*
 * Shows thumbnails of the picked files in a RecyclerView, each fileUri loaded centre-cropped with
 * Glide. items is the backing list, and callers change it directly. Each bind gives the remove
 * cross a CallbackPositionAction built from the adapter and the holder.
 */
package app.chat.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.FileInfo
import com.bumptech.glide.Glide
import open.chat.gpt.aichat.bot.free.app.R
import util.setOnClick

// The images picked for an image-tools question, above the input; the cross removes one (item_image_list).
class ImageListAdapter : RecyclerView.Adapter<ImageListAdapter.ViewHolder>() {
    /**
     * Nothing in this class sends notify calls when the list changes, so code that edits it must
     * notify the adapter itself.
     */
    val items = mutableListOf<FileInfo>()
    var removeListener: ((Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: AppCompatImageView = view.findViewById(R.id.iv_list_image)
        val remove: View = view.findViewById(R.id.iv_list_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.image).load(items[position].fileUri).centerCrop().into(holder.image)
        // The action is given the holder rather than the position argument, which can be stale
        // once earlier items are removed.
        setOnClick(holder.remove, CallbackPositionAction(this, holder))
    }

    override fun getItemCount() = items.size
}

/*
 * Shows the images attached to a chat message as a grid in the row's files list. onResult reads
 * the message's file URIs and hides the list when there are none. Otherwise it sets the layout
 * direction and column count and attaches a fresh ImageGridAdapter, whose holders load each URI
 * with Glide.
 */
package app.chat.attachment

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.list.ChatAdapter
import app.message.cache.getFileUris
import com.bumptech.glide.Glide
import open.chat.gpt.aichat.bot.free.app.R

class ImageGridBinder(val activity: Activity) : Callback {
    override fun onResult(holder: ChatAdapter.RightViewHolder, message: app.message.cache.MessageEntity) {
        val imageUris = message.getFileUris()
        val needShow = imageUris.isNotEmpty()
        val filesList = holder.filesList
        if (needShow) {
            filesList.isVisible = true
            // Three or more images fill a right-to-left grid; fewer get one column each, in reversed order
            var column = 3
            // For example, two URIs a and b give two columns laid out left to right and ordered b
            // then a. Five URIs give three columns laid out right to left: the first URI sits
            // rightmost in row one, and the fourth starts row two on the right.
            if (imageUris.size >= 3) {
                filesList.layoutDirection = View.LAYOUT_DIRECTION_RTL
            } else {
                column = imageUris.size
                filesList.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
            // A new layout manager and a new adapter are set on every bind, so nothing carries
            // over from the message this view showed before.
            filesList.layoutManager = GridLayoutManager(filesList.context, column)
            val adapter = ImageGridAdapter()
            val list = if (imageUris.size < 3) imageUris.asReversed() else imageUris
            adapter.uris.clear()
            // addAll copies the URIs, so the adapter holds its own list and not the reversed view
            // of the message's list.
            adapter.uris.addAll(list)
            adapter.notifyDataSetChanged()
            filesList.adapter = adapter
        } else {
            filesList.isVisible = false
        }
    }

    inner class ImageGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val uris = mutableListOf<Uri>()

        inner class ImageGridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: AppCompatImageView = itemView.findViewById(R.id.iv_grid_image)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_analysis_grid, parent, false)
            return ImageGridHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions outside the list are ignored instead of throwing.
            if (position < 0 || position >= uris.size) return
            val uri = uris[position]
            val context = holder.itemView.context
            Glide.with(context)
                .load(uri)
                .centerCrop()
                .into((holder as ImageGridHolder).imageView)
        }

        override fun getItemCount() = uris.size
    }
}

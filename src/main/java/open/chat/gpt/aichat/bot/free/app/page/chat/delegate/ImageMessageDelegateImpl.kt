/*
 * Shows a chat message's image attachments as a grid inside its view holder. Each uri is loaded
 * with Glide, and each image gets its own long-click listener. Every bind creates a new
 * GridLayoutManager and a new adapter, so no grid state carries over when a holder is reused for
 * another message. The column count follows the image count up to a maximum of three.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.Objects

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

import unnamed.ChatCallback
import unnamed.ChatMessage
import unnamed.ImageLongClickListener
import unnamed.ImageRequestBuilder
import unnamed.ListWrapper
import unnamed.MessageAttachments
import unnamed.MessageViewHolder

class ImageMessageDelegateImpl(
    val activity: Activity,
    callback: ChatActivity,
) : MessageAdapterDelegate {

    /**
     * The activity passed in is stored as a ChatCallback; the constructor receives it typed as
     * ChatActivity.
     */
    val callback: ChatCallback = callback

    private inner class ImageGridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val images = ArrayList<Uri>()

        private inner class ImageGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageView: AppCompatImageView = view.findViewById(R.id.iv_grid_image)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                NPFog.d(2140402804),
                parent,
                false
            )
            return ImageGridViewHolder(Objects.requireNonNull(view))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ImageGridViewHolder
            // A position outside the current image list is ignored, so the bind returns without
            // loading anything instead of throwing.
            if (position < 0 || position >= images.size) return
            val uri = images[position]
            val imageView = holder.imageView
            // The request is built to load the image as a Drawable, then cast to
            // ImageRequestBuilder and loaded into this holder's image view.
            val request: ImageRequestBuilder<*> = Glide.with(imageView)
                .`as`(Drawable::class.java)
                .load(uri)
                .f() as ImageRequestBuilder<*>
            request.into(imageView)
            // The listener receives this delegate, the holder and the uri of the image that is
            // shown.
            imageView.setOnLongClickListener(ImageLongClickListener(this@ImageMessageDelegateImpl, holder, uri))
        }

        override fun getItemCount(): Int {
            return images.size
        }
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, message: ChatMessage) {
        if (holder !is MessageViewHolder) return
        val images = MessageAttachments.getAttachmentUris(message)
        if (!images.isEmpty()) {
            holder.imageList.visibility = View.VISIBLE
            // Grids of three or more images are laid out right to left
            val spanCount = if (images.size < 3) {
                holder.imageList.layoutDirection = View.LAYOUT_DIRECTION_LTR
                // One image gives one column and two images give two; three or more images always
                // give three columns.
                images.size
            } else {
                holder.imageList.layoutDirection = View.LAYOUT_DIRECTION_RTL
                3
            }
            holder.imageList.layoutManager = GridLayoutManager(activity, spanCount)
            val adapter = ImageGridAdapter()
            // With fewer than three images, the list is wrapped in ListWrapper with the argument
            // 1, and that wrapper is what fills the adapter.
            val images = if (images.size < 3) ListWrapper(images, 1) else images
            adapter.images.clear()
            adapter.images.addAll(images)
            adapter.notifyDataSetChanged()
            holder.imageList.adapter = adapter
        } else {
            // With no images the grid is only hidden, so it keeps whatever adapter it had before.
            holder.imageList.visibility = View.GONE
        }
    }
}

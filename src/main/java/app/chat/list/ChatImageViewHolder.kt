/*
 * Shows one generated-image answer in the chat list. bind stores the message and the retry
 * callback in the holder, attaches the save, share and retry buttons to action objects that are
 * given the holder itself, then calls refreshItem. refreshItem takes an address from the message
 * text with extractImageUrl, shows the retry button for states 6 and 8, and loads the image with
 * Glide. It reports the load's success or failure to the optional result callback. The companion
 * holds the text parsing, the gallery write and a static toast helper.
 */
package app.chat.list

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.message.cache.MessageEntity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import open.chat.gpt.aichat.bot.free.app.R
import org.json.JSONObject
import util.setOnClick

// The photo design answer: its generated image with save and share buttons (layout item_image_design_message).
class ChatImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The message from the latest bind; null until bind has run once.
     */
    var message: MessageEntity? = null
    /**
     * bind sets this to its retry argument, a callback that takes a position.
     */
    var positionCallback: ((Int) -> Unit)? = null
    var shareSuccessPending = false
    val imageView: AppCompatImageView = itemView.findViewById(R.id.iv_design_image)

    /**
     * Listeners are attached again on every bind because a recycled holder can carry another
     * message. The retry action captures the position passed here, so that position is only
     * current until the next bind.
     */
    fun bind(item: MessageEntity, position: Int, listener: ChatAdapter.Listener?, retry: (Int) -> Unit, result: (Boolean) -> Unit) {
        message = item
        positionCallback = retry
        setOnClick(itemView.findViewById(R.id.iv_design_save), SaveClickAction(this))
        setOnClick(itemView.findViewById(R.id.iv_design_share), ShareClickAction(this))
        setOnClick(itemView.findViewById(R.id.iv_design_retry), RefreshItemAction(this, position, listener))
        refreshItem(item, position, listener, result)
    }

    /**
     * result defaults to null, so a call without it loads the image without reporting anything.
     */
    fun refreshItem(item: MessageEntity, position: Int, callback: ChatAdapter.Listener?, result: ((Boolean) -> Unit)? = null) {
        val imageUrl = extractImageUrl(item.text)
        // Visibility is set before the address check, so a message in state 6 or 8 shows its retry
        // button even when its text yields no image.
        itemView.findViewById<View>(R.id.iv_design_retry).visibility = if (item.state == 6 || item.state == 8) View.VISIBLE else View.GONE
        if (imageUrl == null) {
            // Clearing the request cancels a load still running for the message this recycled
            // holder showed before, so that image cannot land in this row later.
            Glide.with(imageView).clear(imageView)
            imageView.setImageDrawable(null)
            return
        }
        // Both listener methods return false, so Glide still puts the image or its failure
        // handling into the view itself; the listener only reports.
        Glide.with(imageView).load(imageUrl).listener(object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                result?.invoke(true)
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                result?.invoke(false)
                return false
            }
        }).into(imageView)
    }

    /**
     * Null when the view's context is not a LifecycleOwner, for example a wrapped context, so
     * callers must handle null.
     */
    fun lifecycleScope(): LifecycleCoroutineScope? = (itemView.context as? LifecycleOwner)?.lifecycleScope

    fun showToast(text: String) = Toast.makeText(itemView.context, text, Toast.LENGTH_SHORT).show()

    companion object {
        // The answer is the image URL itself or a JSON object carrying it under "imageUrl"
        fun extractImageUrl(text: String): String? {
            val url = runCatching { JSONObject(text).optString("imageUrl") }.getOrNull() ?: text
            // The check is a plain prefix test, so https addresses pass as well.
            return url.takeIf { it.startsWith("http") }
        }

        // Writes the bitmap as a JPEG at quality 100 into the shared Pictures collection under the
        // given display name.
        fun saveBitmapToGallery(bitmap: Bitmap, name: String, context: Context) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            // A null URI from the resolver becomes an IOException that the caller must catch. A
            // null output stream makes the method return without writing.
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: throw java.io.IOException("MediaStore insert failed")
            // use closes the stream even when compress throws.
            context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        }

        // The same toast as the instance method, for callers that have the holder but are not
        // inside it.
        fun showToast(holder: ChatImageViewHolder, text: String) = holder.showToast(text)
    }
}

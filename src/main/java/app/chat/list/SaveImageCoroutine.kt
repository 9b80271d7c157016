/*
 * Gets the full image off the main thread and writes it to the gallery. On Android Q and later it
 * uses saveBitmapToGallery; on older versions it writes a file into the public Pictures folder. It
 * then shows a toast on the main thread.
 */
package app.chat.list

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

internal suspend fun saveImageCoroutine(holder: ChatImageViewHolder, context: Context, imageUrl: String) {
    val originalBitmap = withContext(Dispatchers.IO) {
        fetchOriginalImage(context, imageUrl)
    }

    if (originalBitmap != null) {

        val imageViewContext = holder.itemView.context
        // The name includes the current time in milliseconds, so saves made in different
        // milliseconds do not overwrite each other.
        val imageName = "AI_Image_${System.currentTimeMillis()}.jpg"

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ChatImageViewHolder.saveBitmapToGallery(originalBitmap, imageName, imageViewContext)

            } else {
                @Suppress("DEPRECATION")
                val imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                val image = File(imagesDir, imageName)
                // Quality 100 writes the JPEG at maximum quality, and use closes the stream even
                // if compress throws.
                FileOutputStream(image).use { fos ->
                    originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }

            }
        } catch (e: Exception) {
            android.util.Log.e("ChatImageViewHolder", "Error saving image to gallery: " + e.message)
            // A failed write returns before the toast is shown, so the user only gets a log entry.
            return
        }

        withContext(Dispatchers.Main) {
            val message = context.getString(2131821046)
            ChatImageViewHolder.showToast(holder, message)
        }

    } else {
        Logger.d("ChatImageViewHolder", "Failed to get original image for download after retries.")
    }
}

/*
 * Returns a full-size bitmap for an image URL, trying the permanent cache file first and then
 * Glide over the network, up to three times. A cache hit returns at once. A network result is also
 * handed to SaveImageCoroutine before it is returned. Null means every source failed.
 */
package app.chat.list

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import util.Logger
import app.image.PermanentImageCache
import app.image.SaveImageCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.coroutineContext
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay

internal suspend fun fetchOriginalImage(context: Context, imageUrl: String): Bitmap? {

    // A throw while reading the cache is logged and treated as a miss. A file that BitmapFactory
    // cannot decode yields null and also falls through to the network.
    val cachedBitmap = try {
        PermanentImageCache.getExistingCacheFile(context, imageUrl)?.let { file ->
            BitmapFactory.decodeFile(file.absolutePath)
        }
    } catch (e: Throwable) {
        android.util.Log.e("PermanentImageCache", "Error loading bitmap from permanent cache: " + e.message)
        null
    }

    cachedBitmap?.let {
        Logger.d("ChatImageViewHolder", "SUCCESS: Loaded original image from permanent cache: $imageUrl")
        return it
    }

    val maxRetries = 3
    for (attempt in 1..maxRetries) {
        try {
            Logger.d("ChatImageViewHolder", "ATTEMPT $attempt/$maxRetries: Downloading original image from network: $imageUrl")

            // submit().get() blocks this thread until Glide finishes, so the callers shown run
            // this on Dispatchers.IO.
            val originalBitmap = Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .submit()
                .get()

            // A throw from save() lands in the catch below and counts as a failed attempt.
            SaveImageCoroutine(CoroutineScope(coroutineContext), context, imageUrl, originalBitmap).save()

            Logger.d("ChatImageViewHolder", "SUCCESS: Original image downloaded and saved to permanent cache.")
            return originalBitmap

        } catch (e: Exception) {
            Logger.d("ChatImageViewHolder", "FAILURE on attempt $attempt: ${e.message}")

            // Waits one second between attempts but not after the last one, so three failures add
            // two seconds of delay.
            if (attempt < maxRetries) {
                delay(1000L)
            }
        }
    }

    android.util.Log.e("ChatImageViewHolder", "FINAL FAILURE: Could not download image after $maxRetries attempts: " + imageUrl)
    return null
}

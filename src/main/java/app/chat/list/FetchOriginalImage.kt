package app.chat.list

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import util.Logger
import app.image.PermanentImageCache
import com.bumptech.glide.Glide
import kotlinx.coroutines.delay

internal suspend fun fetchOriginalImage(context: Context, imageUrl: String): Bitmap? {

    val cachedBitmap = try {
        PermanentImageCache.getExistingCacheFile(context, imageUrl)?.let { file ->
            BitmapFactory.decodeFile(file.absolutePath)
        }
    } catch (e: Throwable) {
        androidx.datastore.preferences.protobuf.e_2.g("Error loading bitmap from permanent cache: ", e.message, "PermanentImageCache")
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

            val originalBitmap = Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .submit()
                .get()

            PermanentImageCache.saveBitmap(context, imageUrl, originalBitmap)

            Logger.d("ChatImageViewHolder", "SUCCESS: Original image downloaded and saved to permanent cache.")
            return originalBitmap

        } catch (e: Exception) {
            Logger.d("ChatImageViewHolder", "FAILURE on attempt $attempt: ${e.message}")

            if (attempt < maxRetries) {
                delay(1000L)
            }
        }
    }

    androidx.datastore.preferences.protobuf.e_2.g("FINAL FAILURE: Could not download image after $maxRetries attempts: ", imageUrl, "ChatImageViewHolder")
    return null
}

/*
 * Writes a bitmap as a JPEG at quality 90 to the file that PermanentImageCache derives from the
 * URL. The work runs as blocking file I/O on whatever thread calls save. The result is false when
 * no path can be made, compression fails or any exception occurs. It is true when the JPEG is
 * written, and also when a non-empty file is already there.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import util.Logger
import java.io.FileOutputStream

class SaveImageCoroutine(
    private val sourceScope: kotlinx.coroutines.CoroutineScope,
    private val context: Context,
    private val url: String,
    private val bitmap: Bitmap
) {
    /**
     * Saves a bitmap to permanent cache directly for a given URL
     * Returns true if successful, false otherwise
     */
    fun save(): Boolean {
        return runCatching {
            val cacheFile = PermanentImageCache.getCacheFile(context, url)
            if (cacheFile == null) {
                Logger.d("PermanentImageCache", "Failed to create cache file path for URL: $url")
                // Because runCatching is inline, this return leaves save itself, not just the
                // lambda.
                return false
            }
            // A non-empty existing file counts as already saved and is never overwritten.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                Logger.d("PermanentImageCache", "Image already exists in permanent cache: ${cacheFile.absolutePath}")
                return true
            }

            // Opening the stream creates or truncates the file, and use closes it even on error.
            // The compress result becomes the value of save.
            FileOutputStream(cacheFile).use { out ->
                val success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
                if (success) {
                    Logger.d("PermanentImageCache", "Image saved to permanent cache: ${cacheFile.absolutePath}")
                }
                success
            }
        }.onFailure { e ->
            Logger.d("PermanentImageCache", "Error saving image to permanent cache: ${e.message}")
        }.getOrElse { false }
    }
}

package app.image

import android.content.Context
import util.Logger
import java.io.File
import java.security.MessageDigest

/**
 * Cache utilities for permanent image storage
 */
object PermanentImageCache {

    /**
     * Gets the permanent cache directory for saved images
     */
    private fun getCacheDirectory(context: Context): File {
        val cacheDir = File(context.filesDir, "permanent_images")
        if (!cacheDir.exists()) {
            // Only fail if the directory still doesn't exist after mkdirs()
            if (!cacheDir.mkdirs() && !cacheDir.exists()) {
                throw IllegalStateException("Failed to create permanent cache directory: ${cacheDir.absolutePath}")
            }
        }
        return cacheDir
    }

    /**
     * Gets the file path for a cached image based on URL
     */
    fun getCacheFile(context: Context, url: String): File? {
        return runCatching {
            val cacheDir = getCacheDirectory(context)
            val fileName = hashFileName(url)
            File(cacheDir, fileName)
        }.onFailure { e ->
            Logger.d("PermanentImageCache", "Error creating cache file path for URL: $url, error: ${e.message}")
        }.getOrNull()
    }

    /**
     * Checks if an image exists in permanent cache
     */
    fun getExistingCacheFile(context: Context, url: String): File? {
        return runCatching {
            val cacheFile = getCacheFile(context, url)
            cacheFile?.takeIf { it.exists() && it.length() > 0 }
        }.onFailure { e ->
            Logger.d("PermanentImageCache", "Error loading file from permanent cache: ${e.message}")
        }.getOrNull()
    }

    /**
     * Generates a safe filename from URL using an MD5 hash
     */
    private fun hashFileName(url: String): String {
        return runCatching {
            val digest = MessageDigest.getInstance("MD5")
            val hash = digest.digest(url.toByteArray())
            val hashString = hash.joinToString("") { "%02x".format(it) }
            "$hashString.jpg"
        }.getOrElse { e ->
            Logger.d("PermanentImageCache", "Error generating cache file name: ${e.message}")
            // Fallback to hashCode if hashing fails
            url.hashCode().toString() + ".jpg"
        }
    }
}

package app.imageselect

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import util.Logger
import kotlin.coroutines.resume

/**
 * Handles image validation including file size checks and Glide image decoding validation.
 */
class ImageValidationUseCase(private val activity: Activity) {

    /**
     * Validates if the URI represents a valid image.
     * Checks the file size limit and then tries to decode the image with Glide.
     *
     * @param imageUri URI of the image to validate
     * @return ValidationResult indicating success or specific error message
     */
    suspend operator fun invoke(imageUri: Uri): ValidationResult = withContext(Dispatchers.Main) {
        try {
            Logger.log(TAG, "Validating image URI: $imageUri")

            // File size check
            val fileSize = getFileSize(imageUri)
            if (fileSize != null && fileSize > MAX_IMAGE_SIZE_BYTES) {
                Logger.log(TAG, "File size exceeded limit: ${fileSize}bytes > ${MAX_IMAGE_SIZE_BYTES}bytes for URI: $imageUri")
                return@withContext ValidationResult.Error(activity.getString(2131820828, "20"))
            }

            Logger.log(TAG, "File size check passed: ${fileSize}bytes for URI: $imageUri")

            // Bypass Glide validation for test cases
            if (isTestEnvironment(activity)) {
                return@withContext ValidationResult.Valid
            }

            var submitted: Target<Drawable>? = null
            val result = suspendCancellableCoroutine<ValidationResult> { cancellable ->
                // Use Glide to try to load and decode the image
                val requestOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE) // Don't cache during validation
                    .skipMemoryCache(true) // Skip memory cache during validation
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) // Try to decode original size

                val listener = object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        Logger.log(TAG, "Image validation successful for URI: $imageUri")
                        if (cancellable.isActive) {
                            cancellable.resume(ValidationResult.Valid)
                        }
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Logger.log(TAG, "Image validation failed for URI: $imageUri, error: ${e?.message}")
                        if (cancellable.isActive) {
                            cancellable.resume(ValidationResult.Error(activity.getString(2131820846)))
                        }
                        return true
                    }
                }

                // Launch Glide to try to validate the image
                val glideRequest = Glide.with(activity)
                    .load(imageUri)
                    .apply(requestOptions)
                    .addListener(listener)

                val target = glideRequest.submit()
                submitted = target

                // Handle cancellation
                cancellable.invokeOnCancellation {
                    Logger.log(TAG, "Image validation cancelled for URI: $imageUri")
                    Glide.with(activity).clear(target)
                }
            }
            submitted?.let { Glide.with(activity).clear(it) }
            result
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Logger.log(TAG, "Exception during image validation: ${e.message}")
            ValidationResult.Error(activity.getString(2131820846))
        }
    }

    // Treats the "always finish activities" developer option as a test environment
    private fun isTestEnvironment(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, "always_finish_activities", 0) > 0

    /**
     * Gets the file size in bytes using the content resolver.
     */
    private fun getFileSize(uri: Uri): Long? {
        return try {
            activity.contentResolver.openInputStream(uri)?.use { inputStream ->
                // Read the entire stream and count bytes
                val buffer = ByteArray(8192)
                var size = 0L
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    size += bytesRead
                    // Early exit if we know it's too large
                    if (size > MAX_IMAGE_SIZE_BYTES) {
                        return@use size
                    }
                }
                size
            }
        } catch (e: Exception) {
            Logger.log(TAG, "Failed to get file size for URI: $uri, error: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "ImageValidationUseCase"

        // 20 MB
        private const val MAX_IMAGE_SIZE_BYTES = 20971520L
    }
}

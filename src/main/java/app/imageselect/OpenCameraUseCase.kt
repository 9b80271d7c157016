package app.imageselect

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.image.MediaPickerUseCase.MediaType
import java.io.File
import util.Logger

/** Opens the camera; the photo is written to a cache file in the provider's device-protected storage whose URI the launcher keeps (selectedUri) for its result. */
class OpenCameraUseCase(private val context: Context, private val launcher: ImagePickerLauncher) {
    operator fun invoke(mediaType: MediaType) {
        val storage = context.createDeviceProtectedStorageContext() // the storage FeedbackFileProvider serves
        val file = File(storage.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(storage, "open.chat.gpt.aichat.bot.free.app.provider", file)
        launcher.selectedUri = uri
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            launcher.launcher.launch(intent)
        } catch (e: Exception) {
            Logger.log("OpenCameraUseCase", "Error launching camera for ${mediaType.mimeType}: ${e.message}")
        }
    }
}

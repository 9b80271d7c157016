/*
 * Starts image picking from the gallery via the media picker or from the camera via
 * OpenCameraUseCase, then turns a chosen URI into FileInfo for listener. Gallery URIs pass through
 * GalleryResultHandler to handleGalleryResult, which validates before saving and reports
 * onImageReady or onError; handleCameraResult saves without validation. Set listener before
 * results arrive, since a null listener silently drops them.
 */
package app.imageselect

import android.content.Context
import android.net.Uri
import app.chat.document.GetFileInfoUseCase
import app.image.MediaPickerUseCase
import app.image.MediaPickerUseCase.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.Logger

/**
 * Orchestrates the image selection flow: launches the gallery picker or camera,
 * validates gallery images, and notifies the listener.
 */
class ImageSelectionUseCase(
    private val galleryAndCam: MediaPickerUseCase,
    val launcher: ImagePickerLauncher,
    private val helper: GetFileInfoUseCase,
    private val validation: ImageValidationUseCase,
) {
    var listener: ImageSelectionListener? = null
    private val logTag = "ImageSelectionUseCase"

    fun openGallery() {
        Logger.log(logTag, "Opening gallery")
        // A null URI is dropped; any other is forwarded by the handler to handleGalleryResult.
        galleryAndCam.launch(MediaType.ImageMediaType, { uri -> uri?.let(GalleryResultHandler(this)) }, {})
    }

    fun openCamera() {
        Logger.log(logTag, "Opening camera")
        val ctx: Context = launcher.activity
        (OpenCameraUseCase(ctx, launcher)(MediaType.ImageMediaType))
    }

    fun handleGalleryResult(uri: Uri) {
        // Runs on the main dispatcher, so listener callbacks happen on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val validationResult = validation(uri)
            when (validationResult) {
                is ValidationResult.Valid -> {
                    Logger.log(logTag, "Gallery image validation successful")
                    // Only a Valid result saves the file; an Error reports its message and saves
                    // nothing.
                    listener?.onImageReady(helper.saveAndGetFileInfo(uri, MediaType.ImageMediaType))
                }
                is ValidationResult.Error -> {
                    Logger.log(logTag, "Gallery image validation failed: ${validationResult.message}")
                    listener?.onError(validationResult.message)
                }
            }
        }
    }

    fun handleCameraResult(uri: Uri) {
        // Camera images skip validation and are processed directly
        Logger.log(logTag, "Camera image selected, processing without validation")
        listener?.onImageReady(helper.saveAndGetFileInfo(uri, MediaType.ImageMediaType))
    }
}

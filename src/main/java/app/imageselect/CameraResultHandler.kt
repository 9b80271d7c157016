package app.imageselect

import android.net.Uri

/**
 * Handles URI selected from camera.
 */
class CameraResultHandler(private val useCase: ImageSelectionUseCase) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        useCase.handleCameraResult(uri)
    }
}

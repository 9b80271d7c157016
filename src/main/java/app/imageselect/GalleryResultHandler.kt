package app.imageselect

import android.net.Uri

/**
 * Handles URI selected from gallery.
 */
class GalleryResultHandler(private val useCase: ImageSelectionUseCase) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        useCase.handleGalleryResult(uri)
    }
}

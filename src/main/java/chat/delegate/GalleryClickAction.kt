/*
 * Click handler for the gallery button that logs a debug line and an analytics event, then opens
 * the gallery through the delegate's imageSelectionUseCase if one is set.
 */
package chat.delegate

import app.image.Analytics
import util.Logger

class GalleryClickAction(val delegate: ImageAnalysisDelegate) : () -> Unit {
    override fun invoke() {
        Logger.debug("ImageAnalysisDelegate", "Gallery button clicked")
        Analytics.logEvent("imagetools", "gallery_click_all")
        delegate.imageSelectionUseCase?.openGallery()
    }
}

/*
 * Click handler for the camera button that logs a debug line and an analytics event, then opens
 * the camera through the delegate's imageSelectionUseCase if one is set.
 */
package chat.delegate

import app.image.Analytics
import util.Logger

class CameraClickAction(val delegate: ImageAnalysisDelegate) : () -> Unit {
    override fun invoke() {
        Logger.debug("ImageAnalysisDelegate", "Camera button clicked")
        Analytics.logEvent("imagetools", "camera_click_all")
        delegate.imageSelectionUseCase?.openCamera()
    }
}

/*
 * Handles the end of an upload batch by logging its total, success and failed counts. It records
 * an analytics event only when showSuccess is set and at least one upload succeeded.
 */
package chat.delegate

import app.image.Analytics
import app.upload.UploadSummary
import util.Logger

class UploadCompleteAction(
    private val showSuccess: Boolean
) : Function1<UploadSummary, Unit> {
    override fun invoke(result: UploadSummary) {
        val total = result.total
        val success = result.success
        val failed = result.failed
        Logger.log("ImageAnalysisDelegate", 
            "Upload complete - Total: $total, " +
            "Success: $success, Failed: $failed")
        
        // Log the success event when at least one upload succeeded
        if (showSuccess && success > 0) {
            // With showSuccess true, a summary of total 3, success 1 and failed 2 logs the event
            // once, while success 0 logs nothing. With showSuccess false, no event is logged
            // whatever the counts.
            Analytics.logEvent("imagetools", "imagetools_uploaded_success")
        }
    }
}

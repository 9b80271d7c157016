package app.imageselect

import app.chat.attachment.FileInfo

/**
 * Callback interface for image selection operations.
 */
interface ImageSelectionListener {
    /**
     * Called when an image is ready for processing.
     *
     * @param fileInfo File information for the selected image
     */
    fun onImageReady(fileInfo: FileInfo)

    /**
     * Called when an error occurs during image selection or validation.
     *
     * @param error Error message describing the issue
     */
    fun onError(error: String)
}

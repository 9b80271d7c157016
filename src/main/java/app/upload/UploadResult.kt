/*
 * The outcome of a single S3 PUT: Success, or Failure carrying an UploadError.
 */
package app.upload

sealed class UploadResult {
    object Success : UploadResult()
    data class Failure(val exception: UploadError) : UploadResult()
}

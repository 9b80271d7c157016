package app.upload

/** Why an S3 upload failed. */
sealed class UploadError(message: String, cause: Throwable) : Exception(message, cause) {
    class Wrapped(message: String, cause: Throwable) : UploadError(message, cause)
}

package status

/** The answer of the upload poll: status as common.parseStatus gives it, result the file id once done. */
data class UploadStatus(
    val status: Int,
    val result: String
)

package app.upload

import android.content.Context
import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase.MediaType
import java.util.Collections
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.Logger

/** Uploads picked files ahead of sending (images get their S3 URL, documents their server file id) and keeps them until the answer. */
class PreUploadFileUseCase(private val uploadFileS3UseCase: UploadFileS3UseCase) {
    val pendingFiles: MutableList<FileInfo> = mutableListOf()

    class FileUploadResult(val success: Boolean, val error: String?)

    /** Uploads one file now (a pick); the callback hears how it went. */
    suspend fun uploadFile(file: FileInfo, type: MediaType, callback: UploadCallback?, context: Context) {
        uploadFileList(listOf(file), type, UploadRequest(), context, callback)
    }

    suspend fun uploadFile(file: FileInfo, type: MediaType): FileUploadResult {
        val uploaded = uploadFileS3UseCase(arrayListOf(file), type).firstOrNull() ?: file
        return if (uploaded.isUploadFailed || uploaded.uploadResult.isEmpty()) {
            FileUploadResult(false, "upload failed: ${file.fileName}")
        } else {
            FileUploadResult(true, null)
        }
    }

    /** Uploads the files side by side and returns when all have finished. */
    suspend fun uploadFileList(
        files: List<FileInfo>,
        type: MediaType,
        request: UploadRequest?,
        context: Context,
        callback: UploadCallback? = null
    ) {
        val successful = Collections.synchronizedList(mutableListOf<FileInfo>())
        val failed = Collections.synchronizedList(mutableListOf<FileInfo>())
        for (file in files) {
            if (!pendingFiles.contains(file)) pendingFiles.add(file)
            file.isUploadFailed = false
            file.isOnUploading = true
        }
        coroutineScope {
            for (file in files) {
                launch {
                    UploadFileJob(this@PreUploadFileUseCase, file, type, successful, callback?.onFileUploaded, failed)()
                    file.isOnUploading = false
                    if (!successful.contains(file)) file.isUploadFailed = true
                }
            }
        }
        Logger.log("PreUploadFileUseCase", "uploaded ${successful.size} of ${files.size}")
        callback?.onComplete?.invoke(UploadSummary(files.size, successful.size, failed.size))
    }

    /** Waits until no file is uploading any more; returns the files kept for the request. */
    suspend fun checkUploadFinish(): List<FileInfo> {
        while (pendingFiles.any { it.isOnUploading }) delay(200)
        return pendingFiles.toList()
    }

    fun remove(file: FileInfo) {
        pendingFiles.remove(file)
    }
}

/** Options of an upload run (callers pass a default one). */
class UploadRequest

/** How a pick's upload went: each file as it finishes, then the totals. */
class UploadCallback(val onFileUploaded: SuspendAction2?, val onComplete: (UploadSummary) -> Unit)

/** Totals of one upload run. */
data class UploadSummary(val total: Int, val success: Int, val failed: Int)

/** Told of each file as its upload finishes: the file, whether it succeeded, the error. */
fun interface SuspendAction2 {
    suspend operator fun invoke(file: FileInfo, success: Boolean, error: String?)
}

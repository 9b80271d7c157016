/*
 * Runs one upload through PreUploadFileUseCase and records the outcome. The file goes into the
 * shared successfulFiles or failedFiles list, and then the optional callback gets the file, a
 * success flag and an error message.
 */
package app.upload

import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase.MediaType
import util.Logger

class UploadFileJob(
    private val useCase: PreUploadFileUseCase,
    private val file: FileInfo,
    private val uploadType: MediaType,
    private val successfulFiles: MutableList<FileInfo>,
    private val callback: SuspendAction2?,
    private val failedFiles: MutableList<FileInfo>,
) {
    suspend operator fun invoke() {
        try {
            val result = useCase.uploadFile(file, uploadType)
            if (result.success) {
                // The list is updated before the callback runs, so the callback already sees this
                // file counted.
                successfulFiles.add(file)
                callback?.invoke(file, true, null)
            } else {
                failedFiles.add(file)
                callback?.invoke(file, false, result.error)
            }
        } catch (e: Exception) {
            failedFiles.add(file)
            callback?.invoke(file, false, e.message)
            Logger.log(
                "PreUploadFileUseCase",
                "Upload failed for ${file.fileName}: ${e.message}"
            )
        }
    }
}

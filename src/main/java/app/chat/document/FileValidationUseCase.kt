/*
 * Checks a picked file in two steps: its MIME type must classify as a document, then the size
 * check runs on the uri against maxFileSize. The first failure becomes FileValidationResult.Error
 * with a user-facing message.
 */
package app.chat.document

import android.content.Context
import android.net.Uri
import open.chat.gpt.aichat.bot.free.app.R

// 文档校验：类型受支持且大小不超限
class FileValidationUseCase(
    private val mimeTypeClassifier: MimeTypeClassifier,
    private val fileSizeValidation: FileSizeValidationUseCase
) {
    suspend fun validate(context: Context, uri: Uri, mimeType: String?, maxFileSize: Long): FileValidationResult {
        // A null MIME type also goes to the classifier; an unsupported type returns before the
        // size check reads the file.
        if (!mimeTypeClassifier.classify(mimeType).isDocument) {
            return FileValidationResult.Error(context.getString(R.string.uploaded_file_not_supported_gpt))
        }
        // Idle from the size check means the file passed.
        return when (val result = fileSizeValidation(uri, maxFileSize)) {
            is ValidationResult.Error -> FileValidationResult.Error(result.message)
            ValidationResult.Idle -> FileValidationResult.Success
        }
    }
}

/**
 * Success carries nothing; Error carries the message to show.
 */
sealed class FileValidationResult {
    object Success : FileValidationResult()
    data class Error(val message: String) : FileValidationResult()
}

// 文件类型分类结果：是否受支持的文档、格式标签、MIME 类型
data class FileSupportResult(val isDocument: Boolean, val label: String, val mimeType: String)

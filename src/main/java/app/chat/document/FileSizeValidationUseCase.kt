/*
 * Measures the content behind a Uri by reading it through the ContentResolver and turns the result
 * into a ValidationResult. invoke switches to Dispatchers.IO, calls getFileSize, and returns Error
 * with a size message when the count exceeds maxSize, or Idle otherwise. A size that cannot be
 * read (null) passes as Idle; an exception escaping the check becomes an Error with the
 * unsupported-file text.
 */
package app.chat.document

import android.app.Activity
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.R
import util.Logger

/**
 * 文件大小校验用例
 */
class FileSizeValidationUseCase(private val context: Activity) {
    
    /**
     * 获取文件大小
     * 
     * @param uri 文件uri
     * @return 文件大小（字节），如果无法获取则返回null
     */
    fun getFileSize(uri: Uri): Long? {
        return try {
            // A null stream from openInputStream makes the whole expression null, which invoke
            // treats as an unknown size.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                var size = 0L
                val buffer = ByteArray(8192)
                var bytesRead: Int
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    size += bytesRead
                    // 如果文件大小已经超过 30 MB，提前退出
                    if (size > 31457280L) {
                        // This return leaves getFileSize itself, since use is inline, and still
                        // closes the stream; counting stops just past 31457280 bytes, so a larger
                        // file reports a value between 31457281 and 31457280 + 8192.
                        return size
                    }
                }
                size
            }
        } catch (e: Exception) {
            Logger.log("FileSizeValidationUseCase", "Failed to get file size for URI: $uri, error: ${e.message}")
            null
        }
    }
    
    /**
     * 验证文件大小
     * 
     * @param uri 文件uri
     * @param maxSize 最大文件大小（字节）
     * @return ValidationResult 验证结果
     */
    suspend operator fun invoke(uri: Uri, maxSize: Long): ValidationResult {
        return withContext(Dispatchers.IO) {
            try {
                Logger.log("FileSizeValidationUseCase", "Validating file size for URI: $uri")
                
                val fileSize = getFileSize(uri)
                
                if (fileSize != null && fileSize > maxSize) {
                    // Whole megabytes by integer division: 31457280 / 1048576 = 30, while a
                    // 1572864-byte limit would show 1.
                    val maxSizeMB = maxSize / (1024 * 1024)
                    Logger.log("FileSizeValidationUseCase", "File size exceeded limit: ${fileSize}bytes > ${maxSize}bytes for URI: $uri")
                    ValidationResult.Error(context.getString(R.string.file_not_exceed_x_mb_gpt, maxSizeMB.toString()))
                } else {
                    Logger.log("FileSizeValidationUseCase", "File size check passed: ${fileSize}bytes for URI: $uri")
                    ValidationResult.Idle
                }
            } catch (e: Exception) {
                Logger.log("FileSizeValidationUseCase", "Error validating file size: ${e.message}")
                ValidationResult.Error(context.getString(R.string.uploaded_file_not_supported_gpt))
            }
        }
    }
}

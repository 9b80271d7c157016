/*
 * Builds a FileInfo for a picked uri and tries to copy the file locally. The MIME type, display
 * name and a per-user upload path are resolved first. If UriToLocalFileUseCase returns a file,
 * that file's uri replaces the original.
 */
package app.chat.document

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import app.chat.UsageState2
import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase.MediaType

// 读取 uri 的文件信息，并把文件保存到 filesDir/chat_files 下
class GetFileInfoUseCase(
    private val context: Context,
    private val uriToLocalFile: UriToLocalFileUseCase,
    private val mimeTypeClassifier: MimeTypeClassifier,
    private val settingsRepo: UsageState2
) {
    fun saveAndGetFileInfo(fileUri: Uri, mediaType: MediaType): FileInfo {
        // The MIME type falls back from the content resolver to the uri's lowercased extension and
        // then to an empty string; for ".../report.PDF" the lookup uses "pdf".
        val mimeType = context.contentResolver.getType(fileUri)
            ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileUri.toString().substringAfterLast('.', "").lowercase())
            ?: ""
        // The name comes from the provider's DISPLAY_NAME, else the last path segment, else
        // "file".
        val fileName = queryName(fileUri) ?: fileUri.lastPathSegment ?: "file"
        // The last field is the user id, a slash, the current millis and the name, for example
        // u1/123_report.pdf.
        val fileInfo = FileInfo(
            fileUri, fileName, mimeTypeClassifier.classify(mimeType).label, mimeType,
            "${settingsRepo.getOrCreateUuid()}/${System.currentTimeMillis()}_$fileName"
        )
        // When no local file comes back, the FileInfo keeps the original uri.
        val localFile = uriToLocalFile.resolveFile(fileInfo, mediaType) ?: return fileInfo
        return fileInfo.copyWithUri(Uri.fromFile(localFile))
    }

    /**
     * A failing query or an empty cursor yields null, so the next name fallback is tried.
     */
    private fun queryName(uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}

package app.chat.document

import android.content.Context
import android.net.Uri
import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase.MediaType
import util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class UriToLocalFileUseCase(
    private val context: Context,
    private val fileTypeChecker: MimeTypeClassifier
) {
    fun resolveFile(fileInfo: FileInfo, mediaType: MediaType): File? {
        val uri = fileInfo.fileUri
        val fileName = fileInfo.fileName
        val originalMimeType = fileInfo.originalMimeType


        // Only an AnyMediaType pick goes through the classifier; other media types pass with
        // whatever MIME type they carry.
        if (mediaType == MediaType.AnyMediaType && !fileTypeChecker.classify(originalMimeType).isDocument) {
            Logger.log("UriToLocalFileUseCase", "Unsupported file type: $originalMimeType")
            return null
        }

        val uriString = uri.toString()
        // Other schemes, and document URIs without a path, go straight to copyToCache below.
        if (uriString.startsWith("document://")) {
            val documentPath = uri.path
            if (documentPath != null) {
                val documentFile = File(documentPath)
                when {
                    !documentFile.exists() -> {
                        Logger.log("UriToLocalFileUseCase", "File not found: $documentPath")
                        return copyToCache(uri, fileName, "chat_files")
                    }
                    // The file is already inside the app's files directory, so no copy is made and
                    // it is returned below.
                    documentFile.absolutePath.startsWith(context.filesDir.absolutePath) -> Logger.log("UriToLocalFileUseCase", "File already exists in cache: ${documentFile.absolutePath}")
                    else -> {
                        val cacheFile = copyToCache(uri, fileName, "chat_files")
                        if (cacheFile != null) {
                            Logger.log("UriToLocalFileUseCase", "Copied external document to cache: ${cacheFile.absolutePath}")
                            return cacheFile
                        }
                        // The copy returned null, so the file outside app storage is returned
                        // instead.
                        Logger.log("UriToLocalFileUseCase", "Using external document directly: ${documentFile.absolutePath}")
                    }
                }
                return documentFile
            }
        }

        return copyToCache(uri, fileName, "chat_files")
    }

    fun copyToCache(uri: Uri, fileName: String, subDirectory: String): File? {
        return try {
            // A return null inside apply leaves copyToCache itself, because apply is inline.
            val cacheDir = File(context.filesDir, subDirectory).apply {
                if (!exists() && !mkdirs()) {
                    Logger.log("UriToLocalFileUseCase", "Failed to create directory: $path")
                    return null
                }
            }

            val file = File(cacheDir, fileName).apply {
                // Canonical paths resolve ".." and links, so a name such as "../x" that lands
                // outside the directory is refused. The separator suffix stops a sibling directory
                // like "chat_files2" from passing the prefix test.
                if (!canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                    Logger.log("UriToLocalFileUseCase", "Invalid file name: $fileName")
                    return null
                }
                // When the URI already points at this very file, it is returned as it is, because
                // opening a FileOutputStream on it would truncate the source before it is read.
                // Otherwise an existing file with the same name is overwritten.
                if (exists() && uri.path == path) return this
            }

            // The elvis branch runs only when openInputStream gives null, because the use block
            // ends with flush, whose Unit result is never null.
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(4 * 1024)
                    var read: Int
                    while (input.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                }
            } ?: run {
                Logger.log("UriToLocalFileUseCase", "Failed to open input stream for URI: $uri")
                return null
            }

            Logger.log("UriToLocalFileUseCase", "Successfully copied document from $uri to ${file.absolutePath}")
            file
        } catch (e: IOException) {
            Logger.log("UriToLocalFileUseCase", "Error copying document: ${e.message}")
            // IO errors and all other exceptions both end in null, so callers cannot tell the
            // kinds of failure apart.
            null
        } catch (e: Exception) {
            Logger.log("UriToLocalFileUseCase", "Unexpected error: ${e.message}")
            null
        }
    }

}

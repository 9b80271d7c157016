/*
 * Uploads one file through the delegate's fileCache as any media type, as a coroutine body.
 */
package chat.delegate

import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase
import kotlinx.coroutines.CoroutineScope

class StartDocumentChatCoroutine(
    private val delegate: DocumentToolsDelegateImpl,
    private val item: FileInfo,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the delegate has no activity, the coroutine ends without starting an upload.
        val activity = delegate.activity ?: return
        delegate.fileCache.uploadFile(item, MediaPickerUseCase.MediaType.AnyMediaType, null, activity)
    }
}

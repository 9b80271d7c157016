/*
 * Wraps one file upload in a suspend function that takes a CoroutineScope, so a caller can launch
 * it as a coroutine body. When invoked, it passes the stored FileInfo to the delegate's
 * fileCache.uploadFile as any media type, together with the stored activity.
 */
package chat.delegate

import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase
import kotlinx.coroutines.CoroutineScope
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class DocumentListSetup(
    private val delegate: DocumentToolsDelegateImpl,
    private val item: FileInfo,
    private val activity: ChatActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delegate.fileCache.uploadFile(item, MediaPickerUseCase.MediaType.AnyMediaType, null, activity)
    }
}

/*
 * Collects every message's file uris, drops repeats, and turns each into a FileInfo through
 * GetFileInfoUseCase, which also copies the file locally.
 */
package app.chat.document

import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase.MediaType
import app.message.cache.MessageEntity
import app.message.cache.getFileUris

// 历史会话：把消息里保存的文件 uri 还原为 FileInfo
class HistoryFileInfoUseCase(private val getFileInfoUseCase: GetFileInfoUseCase) {
    operator fun invoke(messages: List<MessageEntity>, mediaType: MediaType): List<FileInfo> =
        messages.flatMap { it.getFileUris() }.distinct().map { getFileInfoUseCase.saveAndGetFileInfo(it, mediaType) }
}

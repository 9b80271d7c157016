/*
 * Observes the chat list only for a conversation opened from history. On each change, files not
 * already pending by name are uploaded in a coroutine tied to the activity's lifecycle.
 */
package app.chat.document

import androidx.lifecycle.lifecycleScope
import app.image.MediaPickerUseCase.MediaType
import app.upload.PreUploadFileUseCase
import app.upload.UploadRequest
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

// 历史会话重新打开时：消息里的文件重新上传，供后续提问使用
class ReUploadFileFromHistoryUseCase(
    private val historyFileInfoUseCase: HistoryFileInfoUseCase,
    private val preUploadFileUseCase: PreUploadFileUseCase
) {
    fun observeAndReUpload(activity: ChatActivity, viewModel: ChatViewModel, mediaType: MediaType) {
        // A new conversation registers no observer at all.
        if (!viewModel.isOpenFromHistory()) return
        viewModel.chatList.observe(activity) { messages ->
            val files = historyFileInfoUseCase(messages, mediaType)
                .filter { file -> preUploadFileUseCase.pendingFiles.none { it.fileName == file.fileName } }
            // Nothing is launched when every file is already pending.
            if (files.isEmpty()) return@observe
            activity.lifecycleScope.launch {
                preUploadFileUseCase.uploadFileList(files, mediaType, UploadRequest(), activity)
            }
        }
    }
}

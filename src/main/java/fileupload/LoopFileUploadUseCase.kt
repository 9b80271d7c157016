package fileupload

import android.content.Context
import app.network.CommonParams
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools

/** The upload-status poll of a document sent to the server (app.upload.UploadFileS3UseCase.startLoopFileUpload sends it). */
class LoopFileUploadUseCase(
    val context: Context,
    val httpClient: CommonParams
) {
    val url = "https://api.assistant.example/api/v3/chat/file/upload_server_pull"
    init {
        DebugTools.init(context)
    }
}

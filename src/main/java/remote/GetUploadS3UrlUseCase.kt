package remote

import android.content.Context
import app.network.CommonParams
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools

/** The presign call: gives each file to upload its public S3 URL and its signed upload URL (app.upload.UploadFileS3UseCase sends it). */
class GetUploadS3UrlUseCase(
    val context: Context,
    val httpClient: CommonParams
) {
    val url = "https://api.assistant.example/api/v3/chat/file/upload_url"
    init {
        DebugTools.init(context)
    }
}

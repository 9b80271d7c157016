package app.image.api

import android.content.Context
import app.network.CommonParams
import open.chat.gpt.aichat.bot.free.app.debug.DebugChecks

class ImageAnalysisPullApi(private val context: Context, private val client: CommonParams) {
    val url = "https://api.service.example/api/v3/chat/images/analysis_pull"
    init {
        DebugChecks.check(context)
    }

}

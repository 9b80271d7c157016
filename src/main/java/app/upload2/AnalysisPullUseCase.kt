/*
 * Holds the context, common params and endpoint for analysis pulls; creating an instance also
 * initializes DebugTools.
 */
package app.upload2

import android.content.Context
import app.network.CommonParams
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools

class AnalysisPullUseCase(
    val context: Context,
    val httpClient: CommonParams
) {
    val url = "https://api.assistant.example/api/v3/chat/file/analysis_pull"
    init {
        DebugTools.init(context)
    }
}

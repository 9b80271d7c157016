/*
 * Holds the analysis_pull endpoint, a context and common parameters, and initialises DebugTools
 * when constructed; it sends no request itself.
 */
package app.image.api

import android.content.Context
import app.network.CommonParams
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools

class ImageAnalysisPullApi(val context: Context, val commonParams: CommonParams) {
    val url = "https://api.service.example/api/v3/chat/images/analysis_pull"
    init {
        DebugTools.init(context)
    }

}

/*
 * Asks the server to analyse an image and exposes the callback-based POST as a suspend function.
 * The text, image URL, conversation id and type are logged. They are then put into JSON and
 * encrypted into the "data" entry of the common parameters. The request is posted with an
 * ImageAnalysisCallback that owns the continuation. The coroutine resumes only when that callback
 * delivers an ImageAnalysisResult or an exception.
 */
package app.image.api

import android.content.Context
import imagemodel.ImageAnalysisResult
import kotlinx.coroutines.suspendCancellableCoroutine
import util.Logger
import app.network.ApiClient
import app.network.CommonParams
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools
import org.json.JSONObject
import crypto.AesGcmCrypto

class ImageAnalysisApi(private val context: Context, private val client: CommonParams) {
    val url = "https://api.service.example/api/v3/chat/images/analysis"
    init {
        DebugTools.init(context)
    }

    /**
     * The call suspends until ImageAnalysisCallback resumes the continuation; nothing in this
     * block resumes it.
     */
    suspend fun analyzeImage(text: String, imgUrl: String, conversationId:String, type:String): ImageAnalysisResult =
        suspendCancellableCoroutine { continuation ->

            val requestURL = buildString {
                append("requestURL: ")
                append(url)
                append(", text: ")
                append(text)
                append(", imgUrl: ")
                append(imgUrl)
                append(", conversationId: ")
                append(conversationId)
                append(", type: ")
                append(type)
                append(", presetId: ")
                // This method takes no preset id, and appending a null String writes the literal
                // text "null" into the log line.
                append(null as String?)
            }
            Logger.log("ImageAnalysisUseCase", requestURL)

            // The encrypted JSON goes under "data" beside the entries from buildCommonParams.
            val mPairs = client.buildCommonParams()
            val requestData = JSONObject()
            requestData.put("conversation_id", conversationId)
            requestData.put("type", type)
            requestData.put("text", text)
            requestData.put("img_url", imgUrl)
            Logger.log("okhttp", "\nrequest: $url\n requestData: $requestData")

            mPairs["data"] =
                AesGcmCrypto.encrypt(context, requestData.toString())
            // The continuation is handed to ImageAnalysisCallback, which decides whether to resume
            // it with a result or with an error.
            ApiClient.post(context, url, mPairs, ImageAnalysisCallback(continuation))
        }
}

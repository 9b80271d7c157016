/*
 * Runs one image analysis request as a suspend function and returns the result that
 * ImageAnalysisPollCallback delivers. It reads the repository and request state from the delegate
 * and the conversation id from the stored result. It builds a JSON body of conversation_id and
 * type, encrypts it with AesGcmCrypto into the common params under "data", and posts it through
 * ApiClient. The coroutine stays suspended until the callback resumes the continuation.
 */
package chat.delegate

import app.chat.attachment.ChatType
import crypto.AesGcmCrypto
import app.image.api.ImageAnalysisPollCallback
import imagemodel.ImageAnalysisResult
import app.network.ApiClient
import util.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class ImageAnalysisRequestCoroutine(
    private val delegate: ImageAnalysisDelegate,
    private val item: ImageAnalysisResult
) : suspend () -> ImageAnalysisResult {
    override suspend fun invoke(): ImageAnalysisResult {
        // Build request
        val request = delegate.analysisRepository
        val conversationId = item.conversationId
        // let runs even when requestState is null, so a null state or a non-ChatType value falls
        // back to the type "1".
        val type = delegate.requestState?.type.let { t ->
            when (t) {
                is ChatType -> t.code
                else -> "1"
            }
        }
        
        return suspendCancellableCoroutine<ImageAnalysisResult> { cont ->
            // Build request parameters
            val params = request.commonParams.buildCommonParams()
            val requestData = JSONObject()
            requestData.put("conversation_id", conversationId)
            requestData.put("type", type)
            
            val url = request.url
            Logger.log("okhttp", "\nrequest: $url\n requestData: $requestData")
            // Only the JSON body is encrypted. The other common params are sent as built.
            val encryptedData = AesGcmCrypto.encrypt(request.context, requestData.toString())
            params["data"] = encryptedData
            
            ApiClient.post(request.context, url, params, ImageAnalysisPollCallback(cont))
        }
    }
}

/*
 * Sends a conversation id to the remote source's URL and suspends until the response callback
 * resumes the coroutine. The request JSON is logged, passed through AesGcmCrypto.encrypt and
 * stored under the data key of the common parameters before ApiClient.post runs. The value
 * returned is whatever AnalysisStatusCallback resumes the continuation with.
 */
package chat.delegate

import crypto.AesGcmCrypto
import app.network.ApiClient
import app.network.CommonParams
import app.upload2.AnalysisStatusCallback
import util.Logger
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class ConversationRequestFunction(
    val delegate: DocumentToolsDelegateImpl,
    val conversationId: String
) : suspend () -> Any? {

    override suspend fun invoke(): Any? =
        suspendCancellableCoroutine { cont ->

            val remote = delegate.remoteSource

            val params = CommonParams.buildCommonParams()

            val json = JSONObject().apply {
                put(
                    "conversation_id",
                    conversationId
                )
            }

            val url = remote.url

            Logger.log(
                "okhttp",
                "\nrequest: $url\n requestData: $json"
            )

            val body =
                json.toString()

            val requestBody =
                AesGcmCrypto.encrypt(
                    remote.context,
                    body
                )

            // The JSON is not added as its own field; only its processed form is put into params,
            // under data.
            params["data"] =
                requestBody

            val callback =
                AnalysisStatusCallback(
                    conversationId,
                    cont
                )

            ApiClient.post(
                remote.context,
                url,
                params,
                callback
            )
        }
}

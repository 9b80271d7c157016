/*
 * Sends a text-to-image generation request and reports the server's answer through a callback
 * rather than a return value. The prompt, conversation, uuid, preset, plus flag, style and
 * aspect-ratio values are written into a JSON object. That JSON is encrypted with AesGcmCrypto
 * into the "data" entry of the common parameter map and posted through ApiClient. The reply is
 * parsed in an anonymous StringCallback: code 200 with a "data" object becomes an ImageResponse. A
 * non-200 reply, a parse error or a transport error reaches the caller as onFailure.
 */
package app.image.api

import android.content.Context
import imagemodel.ImageResponse
import util.Logger
import app.network.ApiClient
import app.network.CommonParams
import app.network.ResultCallback
import app.network.StringCallback
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools
import org.json.JSONObject
import crypto.AesGcmCrypto

class GenImageApi(private val context: Context, private val client: CommonParams){

    val url ="https://api.service.example/api/v3/text2img/gen_image"
    init {
        // Every construction passes the context to DebugTools.init before any request can be sent.
        DebugTools.init(context)
    }

    /**
     * isPlus is the only parameter with a default, 0, so callers may omit it; all values are sent
     * exactly as given, with no range checks here.
     */
    fun generateImage(text: String,
                      conversationId: String,
                      uuid: String,
                      presetId: Int,
                      isPlus: Int = 0,
                      styleId: Int,
                      aspectRatio : Int,
                      callback: ResultCallback<ImageResponse>) {
        // Starts from the map built by CommonParams; the only key this method adds is "data", so
        // the other common entries travel beside the encrypted payload.
        val mPairs = client.buildCommonParams()
        val requestData = JSONObject()
        requestData.put("content_text", text)
        requestData.put("conversation_id", conversationId)
        requestData.put("uuid", uuid)
        requestData.put("preset_id", presetId)
        requestData.put("is_plus", isPlus)
        requestData.put("style_id", styleId)
        requestData.put("aspect_ratio", aspectRatio)

        // The plaintext JSON is logged before it is encrypted.
        Logger.log("okhttp", "\nrequest: $url\n requestData: $requestData")

        // The whole JSON string is encrypted as one value, so the server gets the request fields
        // only inside "data".
        mPairs["data"] = AesGcmCrypto.encrypt(context, requestData.toString())
        ApiClient.post(context, url, mPairs, object : StringCallback {
            override fun onSuccess(responseBody: String) {
                try {
                    val json = JSONObject(responseBody)
                    // optInt gives 0 when "code" is missing or not a number, so such a reply falls
                    // into the failure branch.
                    val code = json.optInt("code")
                    val data = json.optJSONObject("data")
                    // Both checks must pass: a body of {"code":200} with no "data" object still
                    // fails, with the raw body in the message.
                    if (code == 200 && data != null) {
                        // This is the conversation id returned by the server, which hides the
                        // parameter of the same name inside this block.
                        val conversationId = data.optString("conversation_id")
                        // optString yields an empty string for a missing key, so absent fields
                        // give empty values rather than a failure.
                        val id = data.optString("id")
                        val status = data.optString("status")

                        val imageResponse = ImageResponse(
                            conversationId = conversationId,
                            id = id,
                            status = status
                        )

                        callback.onSuccess(imageResponse)
                    } else {
                        callback.onFailure(Exception("gen_image failed, code: $code, reason: $responseBody"))
                    }
                } catch (t:Throwable) {
                    // Any throwable raised while handling the body, including malformed JSON, ends
                    // in onFailure with the raw body in the message.
                    t.printStackTrace()
                    callback.onFailure(Exception("gen_image failed ,reason$responseBody"))
                }
            }

            override fun onFailure(e: Exception) {
                // Transport errors from ApiClient are handed to the caller unchanged.
                callback.onFailure(e)
            }
        })



    }



}

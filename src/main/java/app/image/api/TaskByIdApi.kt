/*
 * Fetches the result of a text-to-image task by conversation id and uuid; these are the same two
 * keys GenImageApi sends. The request follows the same path as generation: common parameters, plus
 * the JSON encrypted into "data", posted through ApiClient. A reply with code 200 and a "data"
 * object becomes an ImageResultPayload. That payload holds the response image URL, the response
 * text, the conversation id and a status from parseStatus. Other replies fail with the raw body as
 * the exception message, and parse throwables are wrapped as the cause.
 */
package app.image.api

import android.content.Context
import common.parseStatus
import imagemodel.ImageResultPayload
import util.Logger
import app.network.ApiClient
import app.network.CommonParams
import app.network.ResultCallback
import app.network.StringCallback
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools
import org.json.JSONObject
import crypto.AesGcmCrypto

class TaskByIdApi(private val context: Context, private val client: CommonParams) {
    /**
     * Unlike the other API classes, this endpoint is private, so callers cannot read it.
     */
    private val url =
        "https://api.service.example/api/v3/text2img/get_task_by_id"

    init {
        DebugTools.init(context)
    }

    /**
     * The result arrives only through the callback, on whatever thread ApiClient uses to invoke
     * its StringCallback.
     */
    fun getTaskById(
        conversationId: String,
        uuid: String,
        callback: ResultCallback<ImageResultPayload>
    ) {
        val mPairs = client.buildCommonParams()
        val requestData = JSONObject()
        requestData.put("conversation_id", conversationId)
        requestData.put("uuid", uuid)
        Logger.log("okhttp", "\nrequest: $url\n requestData: $requestData")

        // Only conversation_id and uuid are encrypted; the common parameters stay alongside as
        // separate entries.
        mPairs["data"] =
            AesGcmCrypto.encrypt(context, requestData.toString())
        ApiClient.post(context, url, mPairs, object : StringCallback {
                override fun onSuccess(responseBody: String) {
                    try {
                        val json = JSONObject(responseBody)
                        val code = json.optInt("code")
                        val data = json.optJSONObject("data")
                        // Missing string fields come back as empty strings from optString, so a
                        // task with no image yet gives an empty responseImageUrl rather than an
                        // error.
                        if (code == 200 && data != null) {
                            val responseImageUrl = data.optString("response_image_url")
                            val conversationId = data.optString("conversation_id")
                            val id = data.optString("id")
                            val responseText = data.optString("response_text")
                            val responseStatus = data.optString("status")
                            // The status string is converted through parseStatus, the same mapping
                            // used by the image-analysis callbacks.
                            val status = parseStatus(responseStatus)

                            val payload = ImageResultPayload(
                                conversationId = conversationId,
                                responseImageUrl = responseImageUrl,
                                responseText = responseText,
                                status = status
                            )
                            callback.onSuccess(payload)
                        } else {
                            // The failure message is the whole response body, which keeps the
                            // server's code and reason for the caller.
                            callback.onFailure(Exception(responseBody))
                        }
                    } catch (t: Throwable) {
                        t.printStackTrace()
                        // Wrapping the throwable as the cause keeps its type and stack for the
                        // caller.
                        callback.onFailure(Exception(t))
                    }
                }

                override fun onFailure(e: Exception) {
                    callback.onFailure(e)
                }
            })

    }
}

/*
 * Parses the backend's JSON answer and passes it to an ImageResultCallback, with 0 as the first
 * argument on success. context and uuid are kept but not read in this class.
 */
package app.image

import android.content.Context
import app.network.StringCallback
import callback.ImageResultCallback
import org.json.JSONObject

/** Reads the backend's answer to a chat question: `data.content` when `code` is 200, else the failure. */
class ChatResponseHandler(
    val context: Context,
    val uuid: String,
    val callback: ImageResultCallback
) : StringCallback {
    override fun onSuccess(result: String) {
        // A body that is not a JSON object makes JSONObject throw out of onSuccess instead of
        // reaching onError.
        val json = JSONObject(result)
        val code = json.optInt("code")
        val data = json.optJSONObject("data")
        if (code == 200 && data != null) {
            callback.onSuccess(0, data.optString("content"))
        } else {
            // The raw response body becomes the exception's message.
            callback.onError("chat question failed, code: $code", Exception(result))
        }
    }

    override fun onFailure(e: Exception) {
        // An exception without a message is reported with an empty string.
        callback.onError(e.message ?: "", e)
    }
}

/*
 * Packs a chat question into a form post and sends it to the backend. Plain fields give the
 * package, mode type and version, while the per-user JSON goes through AesGcmCrypto.encrypt into
 * data. ChatResponseHandler turns the reply into a call on the callback.
 */
package fg

import android.content.Context
import app.image.ChatResponseHandler
import app.network.ApiClient
import callback.ImageResultCallback
import crypto.AesGcmCrypto
import locale.LocaleUtil
import java.util.HashMap
import org.json.JSONObject

/** Sends a chat question (or a preset question's id) to the backend, as the role chat does; the answer reaches the callback. */
object ChatRequestSender {
    @JvmStatic
    fun send(
        context: Context,
        uuid: String,
        chatKey: String,
        question: String?,
        presetId: Int?,
        answerList: String?,
        callback: ImageResultCallback
    ) {
        val params = HashMap<String, String>()
        params["pkg"] = context.packageName
        params["modetype"] = "1"
        params["version"] = "1"
        val json = JSONObject()
        json.put("uuid", uuid)
        json.put("lang", LocaleUtil.getLanguage(context))
        json.put("conversation_sign", chatKey)
        json.put("timestamp", System.currentTimeMillis())
        // A null question, preset id or answer list is left out of the JSON rather than sent as
        // null, so a question and a presetId can both be sent in one request.
        if (question != null) json.put("question", question)
        if (presetId != null) json.put("id", presetId)
        if (answerList != null) json.put("answer_list", answerList)
        params["data"] = AesGcmCrypto.encrypt(context, json.toString())
        ApiClient.post(context, "https://chat-api.example/api/v4/chat/question", params, ChatResponseHandler(context, uuid, callback))
    }
}

/*
 * Decodes a message posted by the web page into a WebToNative value, choosing the variant by the
 * method name.
 */
package open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol

import android.util.Base64
import org.json.JSONObject

/** 解析 ChatWebNative.post(method, base64Json)：base64 → JSON → [WebToNative]；格式错误时抛出。 */
object WebMessageParser {
    fun parse(method: String, base64Json: String): WebToNative {
        // The payload is parsed before the method is checked, so even an unknown method needs a
        // valid Base64 JSON payload.
        val json = JSONObject(String(Base64.decode(base64Json, Base64.DEFAULT), Charsets.UTF_8))
        return when (method) {
            ProtocolNames.M_ON_READY -> WebToNative.OnReady(json.optInt(ProtocolNames.F_PROTO_VER, ProtocolNames.PROTO_VER))
            // The event name is required, since getString throws without it; a missing data field
            // becomes "{}".
            ProtocolNames.M_ON_EVENT -> WebToNative.OnEvent(json.getString(ProtocolNames.F_EVENT), json.opt(ProtocolNames.F_DATA)?.toString() ?: "{}")
            ProtocolNames.M_ON_ERROR -> WebToNative.OnError(json.opt(ProtocolNames.F_MESSAGE)?.toString() ?: "")
            else -> WebToNative.Unknown(method)
        }
    }
}

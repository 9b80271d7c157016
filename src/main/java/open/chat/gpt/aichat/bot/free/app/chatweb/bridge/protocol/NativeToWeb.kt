/*
 * Describes each command native code sends to the page: every subclass carries its wire method
 * name from ProtocolNames and builds a new JSONObject each time payload() is called. Commands
 * without data are objects with an empty payload, and the rest are data classes whose fields map
 * one to one onto payload keys. Message, conversation and theme contents arrive as ready-made JSON
 * strings, so they are stored as string values inside the payload, not as nested objects.
 */
package open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol

import org.json.JSONObject

/** Native → Web 调用（Native 主动下发）；每个暴露 method 与 payload。 */
sealed class NativeToWeb(val method: String) {
    abstract fun payload(): JSONObject

    data class InitConversation(val messagesJson: String) :
        NativeToWeb(ProtocolNames.M_INIT_CONVERSATION) {
        override fun payload() = JSONObject().put(ProtocolNames.F_MESSAGES, messagesJson)
    }

    data class AppendUserMessage(val messageJson: String) :
        NativeToWeb(ProtocolNames.M_APPEND_USER_MESSAGE) {
        override fun payload() = JSONObject().put(ProtocolNames.F_MESSAGE, messageJson)
    }

    data class RenderStreamDelta(
        val id: Int,
        val blockName: String,
        val contentDelta: String,
        val reset: Boolean,
        val isLast: Boolean,
    ) : NativeToWeb(ProtocolNames.M_RENDER_STREAM_DELTA) {
        override fun payload() = JSONObject()
            .put(ProtocolNames.F_ID, id)
            .put(ProtocolNames.F_BLOCK_NAME, blockName)
            .put(ProtocolNames.F_CONTENT_DELTA, contentDelta)
            .put(ProtocolNames.F_RESET, reset)
            .put(ProtocolNames.F_IS_LAST, isLast)
    }

    object CancelStream : NativeToWeb(ProtocolNames.M_CANCEL_STREAM) {
        override fun payload() = JSONObject()
    }

    data class RemoveCard(val cardId: String) : NativeToWeb(ProtocolNames.M_REMOVE_CARD) {
        override fun payload() = JSONObject().put(ProtocolNames.F_CARD_ID, cardId)
    }

    object ShowLimit : NativeToWeb(ProtocolNames.M_SHOW_LIMIT) {
        override fun payload() = JSONObject()
    }

    data class ShowError(val code: String?, val messageJson: String?) :
        NativeToWeb(ProtocolNames.M_SHOW_ERROR) {
        /**
         * JSONObject.put with a null value removes the key, so a null code or messageJson is left
         * out of the payload rather than sent as null.
         */
        override fun payload() = JSONObject()
            .put(ProtocolNames.F_CODE, code)
            .put(ProtocolNames.F_MESSAGE, messageJson)
    }

    data class ApplyTheme(val tokenJson: String) : NativeToWeb(ProtocolNames.M_APPLY_THEME) {
        override fun payload() = JSONObject().put(ProtocolNames.F_TOKEN, tokenJson)
    }

    data class ApplyDir(val dir: String) : NativeToWeb(ProtocolNames.M_APPLY_DIR) {
        override fun payload() = JSONObject().put(ProtocolNames.F_DIR, dir)
    }
}

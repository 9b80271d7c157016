/*
 * Parsed forms of page-to-native calls: one class for each known method, with Unknown keeping the
 * raw name of any other method.
 */
package open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol

/** Web → Native 上抛消息（解析 ChatWebNative.post 的产出）。 */
sealed class WebToNative {
    data class OnReady(val protoVer: Int) : WebToNative()
    data class OnEvent(val event: String, val dataJson: String) : WebToNative()
    data class OnError(val messageJson: String) : WebToNative()

    /** 未知 method，记录原始 method。 */
    data class Unknown(val rawMethod: String) : WebToNative()
}

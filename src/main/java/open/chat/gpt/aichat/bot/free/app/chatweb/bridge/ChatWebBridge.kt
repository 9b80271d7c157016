/*
 * Hands page-script calls to native code: post parses each call with WebMessageParser and passes
 * the result to the single listener that setListener replaces and clear removes.
 */
package open.chat.gpt.aichat.bot.free.app.chatweb.bridge

import android.webkit.JavascriptInterface
import open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol.WebToNative
import open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol.WebMessageParser

/**
 * JS→Native 桥：网页通过 [NAME].post(method, base64Json) 上抛事件。
 * 解析失败的消息被丢弃。
 */
class ChatWebBridge {

    companion object { const val NAME = "ChatWebNative" }

    /**
     * Volatile so that post, which WebView calls off the main thread, sees a listener set on
     * another thread.
     */
    @Volatile private var listener: ((WebToNative) -> Unit)? = null

    fun setListener(l: (WebToNative) -> Unit) { listener = l }

    @JavascriptInterface
    fun post(method: String, base64Json: String) {
        // Any parse exception returns from post at once, so the listener never sees bad input.
        val msg = runCatching { WebMessageParser.parse(method, base64Json) }
            .getOrElse { return }
        listener?.invoke(msg)
    }

    fun clear() { listener = null }
}

/*
 * Feeds base64-encoded JSON into ChatWebBridge.post under a method name and collects what reaches
 * the listener. Known methods with valid JSON arrive as typed WebToNative messages. A payload that
 * does not parse produces nothing, while an unknown method name still produces an Unknown message.
 */
package open.chat.gpt.aichat.bot.free.app.chatweb.bridge

import android.util.Base64
import open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol.ProtocolNames
import open.chat.gpt.aichat.bot.free.app.chatweb.bridge.protocol.WebToNative
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatWebBridgeTest {
    /**
     * NO_WRAP keeps the base64 output on a single line, with no line breaks.
     */
    private fun b64(json: String) = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

    @Test
    fun postedEventReachesListenerParsed() {
        val bridge = ChatWebBridge()
        val got = mutableListOf<WebToNative>()
        bridge.setListener { got += it }
        bridge.post(ProtocolNames.M_ON_EVENT, b64("""{"event":"copy","data":{"id":7}}"""))
        // The nested "data" object reaches OnEvent as its raw JSON text, {"id":7}.
        assertEquals(listOf(WebToNative.OnEvent("copy", """{"id":7}""")), got)
    }

    @Test
    fun malformedMessageIsDroppedAndUnknownMethodKept() {
        val bridge = ChatWebBridge()
        val got = mutableListOf<WebToNative>()
        bridge.setListener { got += it }
        bridge.post(ProtocolNames.M_ON_READY, b64("not json"))
        // A known method whose payload is not JSON must deliver nothing to the listener.
        assertTrue(got.isEmpty())
        bridge.post("onSomething", b64("{}"))
        // An unknown method is passed on as Unknown, carrying only its name.
        assertEquals(listOf(WebToNative.Unknown("onSomething")), got)
    }
}

package chat.delegate

import android.content.Intent
import app.chat.attachment.ChatDelegate
import app.chat.attachment.ChatMode
import app.chat.attachment.ChatType
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.network.ApiConfig
import backend.AiBackendStandIn
import callback.ImageResultCallback
import kotlinx.coroutines.runBlocking
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File

/** Each tool from the chat screen opened in its mode: the graph picks the delegate, the stand-in answers. */
@RunWith(RobolectricTestRunner::class)
class ChatToolsTest {
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    private fun chatIn(mode: ChatMode): ChatActivity = Robolectric.buildActivity(
        ChatActivity::class.java, Intent(context, ChatActivity::class.java).putExtra("kdd", DelegateData(mode))
    ).setup().get()

    /** The reply comes back through the callback, often later on a network thread: waits for it. */
    private fun ask(delegate: ChatDelegate, question: String, files: List<FileInfo> = emptyList()): String {
        var reply: String? = null
        runBlocking {
            delegate.fetchReply("u1_${question.length}", question, files, object : ImageResultCallback {
                override fun onSuccess(code: Int, answer: String) { reply = answer }
                override fun onError(msg: String, e: Exception?) { reply = "error: $msg ${e?.message}" }
            })
        }
        val end = System.currentTimeMillis() + 30_000
        while (reply == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        return reply ?: "no reply"
    }

    private fun picked(name: String, mime: String, bytes: Int): FileInfo {
        val file = File(context.cacheDir, name).apply { writeBytes(ByteArray(bytes) { 'a'.code.toByte() }) }
        return FileInfo(android.net.Uri.fromFile(file), name, mime, mime, "u1/$name")
    }

    @Test
    fun imageGeneratorAnswersWithTheImageUrl() {
        val chat = chatIn(ChatMode.ImageGenerator)
        assertTrue(chat.viewModel.chatClient is ImageGeneratorDelegateImpl)
        assertTrue(ask(chat.viewModel.chatClient!!, "a red boat").endsWith(".png"))
    }

    @Test
    fun photoDesignAnswersWithTheImageUrl() {
        val chat = chatIn(ChatMode.PhotoDesign)
        assertTrue(chat.viewModel.chatClient is PhotoDesignDelegate)
        assertTrue(ask(chat.viewModel.chatClient!!, "portrait").contains(".png"))
    }

    @Test
    fun imageToolAnswersAboutTheUploadedImage() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val validated = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, validated)
        val chat = chatIn(ChatType.Extraction)
        val delegate = chat.viewModel.chatClient as ImageAnalysisDelegate
        val answer = ask(delegate, "what is in it?", listOf(picked("cat.png", "image/png", 64)))
        assertTrue(answer, answer.contains("what is in it?") && answer.contains("cat.png"))
    }

    @Test
    fun documentToolAnswersAboutTheUploadedFile() {
        val chat = chatIn(ChatMode.Document)
        val delegate = chat.viewModel.chatClient as DocumentToolsDelegateImpl
        val answer = ask(delegate, "sum it up", listOf(picked("notes.txt", "text/plain", 64)))
        assertTrue(answer, answer.contains("sum it up"))
    }

    @Test
    fun emailAssistantAnswersAPrompt() {
        val chat = chatIn(ChatMode.Email)
        assertTrue(chat.viewModel.chatClient is EmailAssistantDelegate)
        assertTrue(ask(chat.viewModel.chatClient!!, "write a thank-you mail").contains("write a thank-you mail"))
    }

    @Test
    fun deepSeekAnswersPlainChat() {
        val chat = chatIn(ChatMode.DeepSeek)
        assertTrue(chat.viewModel.chatClient is DeepSeekR1Delegate)
        assertEquals(false, ask(chat.viewModel.chatClient!!, "hello there").startsWith("error"))
    }
}

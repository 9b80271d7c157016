package chat.delegate

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.ImageStyle
import app.chat.attachment.PhotoDesignDialog
import app.iap.TestPlayStore
import app.iap.repo.IapRepo
import app.message.cache.MessageEntity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.OpenAdActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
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
    fun stopBackend() {
        backend.stop()
        // This resets the purchase state set by photoDesignKeepsTheSheetsStyleAndRatioWithTheChat,
        // so later tests start without premium.
        premium(false)
    }

    /**
     * setup() takes the activity through create, start and resume. The mode travels in the "kdd"
     * extra as DelegateData.
     */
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
        // The main looper is idled on each 50 ms pass so that work the callback posted to the main
        // thread can run. After 30 seconds without a reply, ask returns "no reply".
        while (reply == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        return reply ?: "no reply"
    }

    private fun picked(name: String, mime: String, bytes: Int): FileInfo {
        // The file is filled with `bytes` copies of 'a', so its size equals the bytes argument,
        // for example 64.
        val file = File(context.cacheDir, name).apply { writeBytes(ByteArray(bytes) { 'a'.code.toByte() }) }
        return FileInfo(android.net.Uri.fromFile(file), name, mime, mime, "u1/$name")
    }

    /** The clicks' shared debounce: the last accepted click is long past. */
    private fun tap(view: View) {
        // The top-level lastClickTime in util.ClickUtilsKt is reset to 0 by reflection, and the
        // clock is moved on one second, so the debounce accepts the click. Without this, the
        // second of two quick taps in a test could be dropped.
        Class.forName("util.ClickUtilsKt").getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
    }

    /** Sends [question] from the input and waits for the bot's message, stored once answered. */
    private fun send(chat: ChatActivity, question: String): MessageEntity {
        chat.findViewById<EditText>(R.id.et_bottom_ask).setText(question)
        tap(chat.findViewById(R.id.iv_bottom_send))
        // The bot's message is the first entry in chatList whose state is 7. The wait ends once
        // its messageId is no longer 0.
        return chat.viewModel.chatList.value!!.first { it.state == 7 }.also { bot -> waitFor { bot.messageId != 0L } }
    }

    /** The chat of [mode], whose tool must be [tool], and its answer to [question]. */
    private fun answerIn(mode: ChatMode, tool: Class<*>, question: String): Pair<ChatActivity, MessageEntity> {
        val chat = chatIn(mode)
        // This checks that the delegate chosen for the mode is an instance of the expected tool
        // class, before any question is sent.
        assertTrue(tool.isInstance(chat.viewModel.chatClient))
        return chat to send(chat, question)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        // One more idle after the loop runs any main-thread work posted just as the condition
        // became true.
        ShadowLooper.idleMainLooper()
    }

    private fun premium(paid: Boolean) {
        TestPlayStore.purchases.clear()
        // A subscription purchase of openchat_premium is added before refreshPurchases. The five
        // short sleeps and idles then give the asynchronous refresh time to deliver its result on
        // the main thread.
        if (paid) TestPlayStore.purchases.add(BillingClient.ProductType.SUBS to Purchase("{\"productId\":\"openchat_premium\"}", ""))
        IapRepo.getInstance(context).refreshPurchases()
        repeat(5) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
    }

    @Test
    fun imageGeneratorAnswersWithTheImageUrl() {
        val (chat, bot) = answerIn(ChatMode.ImageGenerator, ImageGeneratorDelegateImpl::class.java, "a red boat")
        assertTrue(bot.text, bot.text.endsWith(".png"))
        // The counter starts at 3 and drops to 2 after a single generated image.
        assertEquals("its own free uses: 3, one spent", 2, chat.viewModel.userDataRepo.getImageGeneratorCount())
    }

    @Test
    fun photoDesignAnswersWithTheImageUrl() {
        assertTrue(answerIn(ChatMode.PhotoDesign, PhotoDesignDelegate::class.java, "portrait").second.text.contains(".png"))
    }

    @Test
    fun photoDesignSendsOthersToThePaywall() {
        val chat = chatIn(ChatMode.PhotoDesign)
        tap(chat.findViewById(R.id.iv_add))
        // Launches of OpenAdActivity are skipped. The first other activity started must be
        // IapActivity, with ei_pf set to 12.
        val paywall = generateSequence { shadowOf(chat).nextStartedActivity }.first { it.component?.className != OpenAdActivity::class.java.name }
        assertEquals(IapActivity::class.java.name, paywall.component?.className)
        assertEquals(12, paywall.getIntExtra("ei_pf", 0))
    }

    @Test
    fun photoDesignKeepsTheSheetsStyleAndRatioWithTheChat() {
        premium(true)
        val chat = chatIn(ChatMode.PhotoDesign)
        tap(chat.findViewById(R.id.iv_add))
        val sheet = ShadowDialog.getLatestDialog() as PhotoDesignDialog
        tap(sheet.findViewById(R.id.iv_ratio_16_9)!!)
        // The RecyclerView is measured and laid out at 1080 by 400 so that it has a view holder
        // for the CARTOON position to tap.
        val styles = sheet.findViewById<RecyclerView>(R.id.rv_style)!!.apply { measure(0, 0); layout(0, 0, 1080, 400) }
        tap(styles.findViewHolderForAdapterPosition(ImageStyle.CARTOON.ordinal)!!.itemView)
        tap(sheet.findViewById(R.id.btn_save)!!)
        val bot = send(chat, "a cat")
        // The saved message carries the sheet's choice as JSON (style 3, ratio 2), and its
        // chatType is 1020.
        assertEquals("{\"photo_design_image_style\":3,\"photo_design_image_aspect_ratio\":2}", bot.otherJSONS)
        assertEquals(1020L, bot.chatType)
        // reopened from history after a restart (the sheet's choice back at its default)
        PhotoDesignDialog.defaultStyle = ImageStyle.DEFAULT; PhotoDesignDialog.columnCount = 1
        Robolectric.buildActivity(ChatActivity::class.java, Intent(context, ChatActivity::class.java)
            .putExtra("kdd", DelegateData(ChatMode.PhotoDesign)).putExtra("el_ocbt", chat.viewModel.sessionId)).setup()
        waitFor { PhotoDesignDialog.columnCount == 2 }
        assertEquals(ImageStyle.CARTOON, PhotoDesignDialog.defaultStyle)
        assertEquals(2, PhotoDesignDialog.columnCount)
    }

    @Test
    fun imageToolAnswersAboutTheUploadedImage() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // The active network is given NET_CAPABILITY_VALIDATED before the image is sent with the
        // question.
        val validated = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, validated)
        val chat = chatIn(ChatType.Extraction)
        val delegate = chat.viewModel.chatClient as ImageAnalysisDelegate
        val answer = ask(delegate, "what is in it?", listOf(picked("cat.png", "image/png", 64)))
        assertTrue(answer, answer.contains("what is in it?") && answer.contains("cat.png"))
    }

    @Test
    fun anImagesCrossTappedTwiceBeforeTheListIsLaidOutRemovesItOnce() {
        val chat = chatIn(ChatType.Extraction)
        val delegate = chat.viewModel.chatClient as ImageAnalysisDelegate
        delegate.onImageReady(picked("cat.png", "image/png", 64))
        ShadowLooper.idleMainLooper()
        // The list is laid out so that position 0 has a view holder whose remove cross can be
        // tapped.
        val list = chat.findViewById<RecyclerView>(R.id.rv_files_list).apply { measure(0, 0); layout(0, 0, 1080, 200) }
        val cross = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_list_remove)
        tap(cross)
        // A second tap on the same cross, before any new layout, must not remove anything further.
        // Exactly the one item is gone, and the list size is 0.
        tap(cross)
        assertEquals(0, delegate.adapter!!.items.size)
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
        assertTrue(answerIn(ChatMode.Email, EmailAssistantDelegate::class.java, "write a thank-you mail").second.text.contains("write a thank-you mail"))
    }

    @Test
    fun deepSeekAnswersPlainChat() {
        // The DeepSeek bot message counts as answered in either state 5 or state 9.
        assertTrue("answered", answerIn(ChatMode.DeepSeek, DeepSeekR1Delegate::class.java, "hello there").second.state in listOf(5, 9))
    }
}

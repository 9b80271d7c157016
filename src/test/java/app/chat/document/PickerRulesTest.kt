package app.chat.document

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.chat.PremiumStatus
import app.chat.attachment.ChatMode
import app.chat.attachment.DelegateData
import app.iap.TestPlayStore
import app.iap.repo.IapRepo
import app.network.ApiConfig
import backend.AiBackendStandIn
import chat.delegate.DocumentToolsDelegateImpl
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.runBlocking
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The document picker's refusals: a wrong type, over 30 MB, a document twice, an eleventh chip; a picked copy is fresh; Continue needs premium. */
@RunWith(RobolectricTestRunner::class)
class PickerRulesTest {
    /**
     * Started once per test instance, since JUnit builds one per test, and stopped in the After
     * method; its base URL becomes the API's.
     */
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so tests that only call use cases never build the activity.
     */
    private val chat by lazy {
        Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("kdd", DelegateData(ChatMode.Document))).setup().get()
    }
    /**
     * Read afresh on each access; the cast fails if the chat client is not the document delegate.
     */
    private val delegate get() = chat.viewModel.chatClient as DocumentToolsDelegateImpl

    @After
    fun stopBackend() = backend.stop()

    /**
     * Sets the file's length without writing content, so large sizes are cheap to create.
     */
    private fun file(name: String, bytes: Long): Uri =
        Uri.fromFile(File(app.cacheDir, name).apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(bytes) } })

    private fun idleUntil(done: () -> Boolean) {
        // Polls for up to 10 seconds of wall time, draining the main looper every 20 ms. On
        // timeout it returns quietly, leaving the following assertions to fail.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    /** Taps [button] and hands back [name] as the system picker would. */
    private fun pick(button: View, name: String) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)) // the click helper drops taps < 500 ms apart
        button.performClick()
        // The request the tap started, answered as RESULT_OK with a 100-byte file of the given
        // name.
        val request = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file(name, 100)))
    }

    /** A pick from the chat's own file panel; returns the toast it shows, if any. */
    private fun pickChip(name: String): String? {
        // The latest toast and the combined count are taken before the pick, so a change in either
        // marks the pick as handled.
        val toast = ShadowToast.getLatestToast()
        val count = delegate.selectedFiles.size + delegate.selectedUris.size
        pick(chat.findViewById(R.id.cl_upload_file), name)
        idleUntil { delegate.selectedFiles.size + delegate.selectedUris.size != count || ShadowToast.getLatestToast() !== toast }
        // Only a new toast counts, and its text comes from the custom view's content field. Null
        // means the pick went through silently.
        return ShadowToast.getLatestToast()?.takeIf { it !== toast }?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
    }

    @Test
    fun documentsOfOtherTypesOrOver30MbAreRefused() = runBlocking {
        val validation = FileValidationUseCase(MimeTypeClassifier(), FileSizeValidationUseCase(Robolectric.buildActivity(Activity::class.java).get()))
        // 30 MB is 31457280 bytes (30 × 1024 × 1024). The png is refused by its type although it
        // is only 10 bytes long.
        assertTrue(validation.validate(app, file("a.png", 10), "image/png", 31457280L) is FileValidationResult.Error)
        // One byte over the limit is refused.
        assertTrue(validation.validate(app, file("b.pdf", 31457281L), "application/pdf", 31457280L) is FileValidationResult.Error)
        assertTrue(validation.validate(app, file("c.pdf", 1000), "application/pdf", 31457280L) == FileValidationResult.Success)
    }

    @Test
    fun aRepeatedDocumentAndAnEleventhChipAreRefused() {
        assertEquals(null, pickChip("0.txt")) // the first one opens the conversation, the next ones are chips
        // Picking the same name again shows a toast; the string resource is compared rather than
        // literal text.
        assertEquals(chat.getString(2131820773), pickChip("0.txt"))
        // Ten further chips, 1 through 10, each pass without a toast.
        for (i in 1..10) assertEquals(null, pickChip("$i.txt"))
        // The eleventh is refused with a message formatted with the limit 10, and the count stays
        // at 10.
        assertEquals(chat.getString(2131821195).format("10"), pickChip("11.txt"))
        assertEquals(10, delegate.selectedFiles.size)
    }

    @Test
    fun aDocumentNamedAsAnEarlierOneIsCopiedAfresh() {
        val copies = UriToLocalFileUseCase(app, MimeTypeClassifier())
        fun notes(folder: String, text: String) =
            Uri.fromFile(File(app.cacheDir, folder).apply { mkdirs() }.resolve("notes.txt").apply { writeText(text) })
        // Two files named notes.txt in different folders go to the same target folder. The second
        // copy must carry the newer content, so an earlier copy with that name is not reused.
        copies.copyToCache(notes("last-week", "old notes"), "notes.txt", "chat_files")
        assertEquals("new notes", copies.copyToCache(notes("today", "new notes"), "notes.txt", "chat_files")!!.readText())
    }

    @Test
    fun continueNeedsPremiumElseOpensThePaywall() {
        // The file sheet must already exist once the chat is set up; !! fails the test otherwise.
        val sheet = chat.fileSelectionUseCase.dialog!!
        val next = sheet.findViewById<TextView>(R.id.tv_continue)!!
        pick(sheet.findViewById(R.id.fl_select_file)!!, "report.pdf")
        // Waits until the pick has enabled Continue.
        idleUntil { next.isEnabled }
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        next.performClick()
        // Collects every started activity, since the paywall need not be the last one started.
        val started = generateSequence { shadowOf(chat).nextStartedActivity }.toList()
        assertTrue(started.any { it.component?.className == IapActivity::class.java.name })
        // Without premium, nothing is handed to the delegate.
        assertTrue(delegate.selectedUris.isEmpty())

        TestPlayStore.purchases.add(BillingClient.ProductType.SUBS to Purchase("{\"productId\":\"openchat_premium\"}", ""))
        IapRepo.getInstance(app).refreshPurchases()
        // Buying the subscription in the test store and refreshing purchases flips the premium
        // status, which is polled for.
        idleUntil { PremiumStatus.isPremium(app) }
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        next.performClick()
        // A second tap, now as premium, hands the single picked document to the delegate and
        // closes the sheet.
        assertEquals("report.pdf", delegate.selectedUris.single().fileName)
        assertFalse(sheet.isShowing)
    }
}

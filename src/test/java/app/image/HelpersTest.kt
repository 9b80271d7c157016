/*
 * Exercises four helpers on a plain Activity built for each test instance: ShareHelper's chooser
 * for plain text, FoldTextRunnable's folding of long text to at most three lines, the permanent
 * image cache written by SaveImageCoroutine, and IapServerLogUtil's report to AiBackendStandIn.
 * Native graphics mode gives the folding test real line breaks and the saving test real JPEG
 * bytes.
 */
package app.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.ApiConfig
import backend.AiBackendStandIn
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The helpers in app/image that have a rule of their own: share text, fold to 3 lines, the saved-image cache, the purchase report. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout and JPEG encoding
class HelpersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun shareTextSendsThePlainTextThroughAChooser() {
        ShareHelper.shareText(activity, "An answer worth sharing")
        // The chooser is read without idling the looper, so shareText has to start it at once.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("An answer worth sharing", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun longTextFoldsToThreeLinesWithAnExpandIconShortTextStays() {
        // fold lays out a TextView 600 pixels wide, runs the runnable once and lays the view out
        // again. Exactly one of two callbacks must fire: the one with the folded text, or the one
        // noting the text was kept.
        fun fold(text: String): SpannableStringBuilder? {
            val view = TextView(activity).apply { this.text = text; layoutParams = ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT) }
            fun lay() = view.run { measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0); layout(0, 0, 600, measuredHeight) }
            lay()
            var folded: SpannableStringBuilder? = null
            var kept = false
            FoldTextRunnable(view, {}, text, SpannableStringBuilder(), { folded = it }, { kept = true }, {}).run()
            assertEquals(folded == null, kept)
            // The view is laid out again so the line count reflects whatever text the runnable
            // set.
            lay()
            assertTrue(view.layout.lineCount <= 3)
            return folded
        }
        assertNull(fold("A short answer."))
        val folded = fold("A long answer that goes on and on. ".repeat(40))!!
        // The folded text ends in a character that carries both an image span and a clickable
        // span, which together form the expand icon.
        assertEquals(1, folded.getSpans(folded.length - 1, folded.length, ImageSpan::class.java).size)
        assertEquals(1, folded.getSpans(folded.length - 1, folded.length, ClickableSpan::class.java).size)
    }

    @Test
    fun savedImageIsKeptAsJpegUnderItsUrl() {
        val url = "https://images.example/design.png"
        assertNull(PermanentImageCache.getExistingCacheFile(activity, url))
        fun bitmap(color: Int) = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        assertTrue(SaveImageCoroutine(MainScope(), activity, url, bitmap(Color.RED)).save())
        val saved = PermanentImageCache.getExistingCacheFile(activity, url)!!.readBytes()
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the cache holds JPEG even for an address
        // ending in .png.
        assertEquals(listOf(0xFF, 0xD8), saved.take(2).map { it.toInt() and 0xFF })
        // a second save of the same address keeps the first image
        assertTrue(SaveImageCoroutine(MainScope(), activity, url, bitmap(Color.BLUE)).save())
        // A blue bitmap was saved after a red one, yet the bytes match, so save leaves an existing
        // file alone and still returns true.
        assertArrayEquals(saved, PermanentImageCache.getExistingCacheFile(activity, url)!!.readBytes())
        // The cache is keyed by the address, so another URL has no file.
        assertNull(PermanentImageCache.getExistingCacheFile(activity, "https://images.example/other.png"))
    }

    @Test
    fun purchaseReportReachesTheServer() {
        // BASE_URL is pointed at the started backend so the report goes to it.
        val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
        try {
            val report = IapServerLogUtil.IapServerLogModel("openchat_premium", "tok", "GPA.1", 4_990_000, 4_990_000, "USD", false, "organic", "US", "subs_week_b")
            // sent off the main thread, as the purchase screen does (the Firebase id answers on the main thread);
            // mode 1 (the purchase screen's) logs nothing, another mode logs the server's answer
            val sent = CoroutineScope(Dispatchers.IO).launch { IapServerLogUtil.sendIapEvent(activity.application, 2, report) }
            val end = System.currentTimeMillis() + 30_000
            // The main looper is idled while waiting, because part of the send needs answers on
            // the main thread; the wait gives up after 30 seconds.
            while (!sent.isCompleted && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
            // Exactly one log line starting with responseData: must exist, since single fails on
            // none or on several.
            val answer = ShadowLog.getLogsForTag("IapServerLog").map { it.msg }.single { it.startsWith("responseData:") }
            assertTrue(answer, answer.contains("\"orderId\":\"GPA.1\"") && answer.contains("\"recorded\":true"))
        } finally {
            backend.stop()
        }
    }
}

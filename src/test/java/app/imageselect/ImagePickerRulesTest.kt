/*
 * Opens ChatActivity in the Extraction chat type with AiBackendStandIn behind it. Images are
 * picked one at a time by tapping Gallery and returning a file as the picker's result. pick waits
 * until either the chip list grows or a new toast appears, so each call tells an accepted image
 * (null) from a refused one (its message).
 */
package app.imageselect

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.ChatType
import app.chat.attachment.DelegateData
import app.network.ApiConfig
import backend.AiBackendStandIn
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The image tools' picker: at most 10 images, none twice; the picked ones stay when the chat resumes. */
@RunWith(RobolectricTestRunner::class)
class ImagePickerRulesTest {
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
    private val context = RuntimeEnvironment.getApplication()
    private val screen = Robolectric.buildActivity(
        ChatActivity::class.java, Intent(context, ChatActivity::class.java).putExtra("kdd", DelegateData(ChatType.Extraction))
    ).setup()
    private val chat = screen.get()
    /**
     * The chip count is the file list adapter's item count, or 0 before that adapter exists.
     */
    private val chips get() = chat.findViewById<RecyclerView>(R.id.rv_files_list).adapter?.itemCount ?: 0

    @After
    fun stopBackend() = backend.stop()

    /** Taps Gallery and hands back [name] as the system picker would (the chat pauses meanwhile and resumes on the
     *  return); returns the toast shown, if any. */
    private fun pick(name: String): String? {
        val file = File(context.cacheDir, name)
        // The 4 by 4 PNG is written only once per name, so a second pick of 1.png hands back the
        // very same file.
        if (!file.exists()) file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val before = chips
        val toast = ShadowToast.getLatestToast()
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)) // the click helper drops taps < 500 ms apart
        chat.findViewById<View>(R.id.cl_open_gallery).performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        // Pausing before the result and resuming after it mirrors the chat leaving for the system
        // picker and coming back.
        screen.pause()
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        screen.resume()
        val end = System.currentTimeMillis() + 10_000
        // The toast is compared by identity with the one from before the tap, so an older toast is
        // not taken for this pick's answer; the wait gives up after 10 seconds.
        while (chips == before && ShadowToast.getLatestToast() === toast && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
        return ShadowToast.getLatestToast()?.takeIf { it !== toast }?.view?.findViewById<TextView>(R.id.tv_content)?.text?.toString()
    }

    @Test
    fun aRepeatedImageAndAnEleventhAreRefused() {
        assertEquals(null, pick("1.png"))
        assertEquals(chat.getString(R.string.failed_image_exists), pick("1.png"))
        for (i in 2..10) assertEquals(null, pick("$i.png"))
        assertEquals(10, chips)
        // The eleventh image is refused with the limit message filled in with 10, and the chip
        // count stays at 10.
        assertEquals(chat.getString(R.string.upload_up_to_x_images_gpt).format("10"), pick("11.png"))
        assertEquals(10, chips)
    }
}

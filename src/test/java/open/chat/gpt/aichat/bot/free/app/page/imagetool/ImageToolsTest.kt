/*
 * Walks from the home screen's Chats tab into ImageToolsActivity, picks an image through the
 * gallery or camera result flow, and follows the started chat until the local backend answers.
 * Robolectric records started activities instead of launching them, so each helper builds the next
 * screen from the intent the previous one recorded. pick feeds a RESULT_OK back to the screen's
 * request and waits for either a started chat or a fresh toast. askAboutTheImage then sends a
 * question and polls the chat list. online runs before each test so the active network reports the
 * validated capability.
 */
package open.chat.gpt.aichat.bot.free.app.page.imagetool

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.ChatType
import app.chat.attachment.DelegateData
import app.network.ApiConfig
import backend.AiBackendStandIn
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Chats tab → Image tools: the eight tools; a tool and an image open that tool's chat with the image, which answers. */
@RunWith(RobolectricTestRunner::class)
class ImageToolsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so each test starts its own backend and points
     * ApiConfig.BASE_URL at it; stopBackend closes it afterwards.
     */
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

    @After
    fun stopBackend() = backend.stop()

    private fun tap(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)) // the click helper drops taps < 500 ms apart
        view.performClick()
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls in real time for up to 30 seconds, draining the main looper every 50 ms; the final
        // assertion turns a timeout into a failure.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertTrue(done())
    }

    /**
     * Writes a 4 × 4 bitmap as a PNG into file and returns the same file, so it can go straight
     * into Uri.fromFile.
     */
    private fun png(file: File) = file.apply { outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }

    /** The screen the Chats tab's "Image tools" starts. */
    private fun imageTools(): ImageToolsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra("ept_gpt", MainActivity.PageType.CHATS)).setup().get()
        ShadowLooper.idleMainLooper()
        tap(main.findViewById(R.id.fl_image_tools))
        // The tap only records an intent on MainActivity's shadow, so the tools screen is built
        // from that intent.
        return Robolectric.buildActivity(ImageToolsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /** Taps [button] and hands back [result] to what it started; returns the intent the screen then starts, if any. */
    private fun pick(tools: ImageToolsActivity, button: Int, result: (Intent) -> Intent): Intent? {
        // The toast shown before the tap, kept so that a new toast can be told apart by identity.
        val toast = ShadowToast.getLatestToast()
        tap(tools.findViewById(button))
        // Clearing the queue leaves only what the screen starts after the result for the poll
        // below.
        val request = shadowOf(tools).nextStartedActivityForResult.intent.also { shadowOf(tools).clearNextStartedActivities() }
        shadowOf(tools).receiveResult(request, Activity.RESULT_OK, result(request))
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first one found is kept. A
        // refused file starts nothing but shows a new toast, which ends the wait with null.
        waitFor { started = started ?: shadowOf(tools).nextStartedActivity; started != null || ShadowToast.getLatestToast() !== toast }
        return started
    }

    @Before
    fun online() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val validated = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, validated)
    }

    /** Opens the chat [started] names, with its one image, and waits for the stand-in's answer to [question] holding all [parts]. */
    private fun askAboutTheImage(started: Intent, question: String, vararg parts: String) {
        val chat = Robolectric.buildActivity(ChatActivity::class.java, started).setup().get()
        // The chat must open holding exactly one attached file.
        assertEquals(1, chat.findViewById<RecyclerView>(R.id.rv_files_list).adapter!!.itemCount)
        chat.findViewById<EditText>(R.id.et_bottom_ask).setText(question)
        tap(chat.findViewById(R.id.iv_bottom_send))
        // A message counts only once its own text contains every part, so all parts must appear
        // together in one reply.
        waitFor { chat.viewModel.chatList.value!!.any { message -> parts.all { message.text.contains(it) } } }
    }

    @Test
    fun toolAndGalleryImageOpenItsChatWithTheImageAndAQuestionIsAnswered() {
        val tools = imageTools()
        val list = tools.findViewById<RadioGroup>(R.id.rg_image_tools)
        // A tile's text may run over several lines; only its first line is compared with the eight
        // titles, in order.
        assertEquals(listOf(R.string.greet_title_text_analysis, R.string.greet_title_text_data, R.string.greet_title_text_extraction,
            R.string.greet_title_text_qna, R.string.greet_title_text_interior_design, R.string.greet_title_text_diet,
            R.string.greet_title_text_image, R.string.greet_title_text_user).map(tools::getString),
            (0 until list.childCount).map { (list.getChildAt(it) as RadioButton).text.lines().first() })
        // Index 2 is the third tile, the extraction title, which the started chat's type must
        // match below.
        tap(list.getChildAt(2))

        val started = pick(tools, R.id.cl_open_gallery) { Intent().setData(Uri.fromFile(png(File(context.cacheDir, "cat.png")))) }!!
        assertEquals(ChatType.Extraction, started.getParcelableExtra<DelegateData>("kdd")!!.type)
        // The reply must also name the picked file, cat.png.
        askAboutTheImage(started, "what is in it?", "(type 3) of 1 image(s)", "cat.png")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy graphics decode any bytes
    fun aFileThatIsNoImageIsRefusedAndACameraPhotoReachesTheToolsAnswer() {
        val tools = imageTools()
        val text = File(context.cacheDir, "notes.txt").apply { writeText("not an image") }
        // A text file returned as the gallery result starts no chat; pick returns null once the
        // refusal toast appears.
        assertEquals(null, pick(tools, R.id.cl_open_gallery) { Intent().setData(Uri.fromFile(text)) })
        assertEquals(tools.getString(R.string.image_invalid), ShadowToast.getTextOfLatestToast())

        context.contentResolver.getType(Uri.parse("content://open.chat.gpt.aichat.bot.free.app.provider/cache/seen.png")) // the provider served before
        // The result Intent is empty because the photo exists only at the EXTRA_OUTPUT uri the
        // screen handed out.
        val started = pick(tools, R.id.cl_open_camera) { request -> // the camera app writes the photo into the uri it is handed
            val photo = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            context.contentResolver.openOutputStream(photo)!!.use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Intent()
        }!!
        val data = started.getParcelableExtra<DelegateData>("kdd")!!
        // No tile was tapped in this test, and the chat type comes out as Analysis.
        assertEquals(ChatType.Analysis, data.type)
        // The reply must name the camera file, whose name contains "camera_".
        askAboutTheImage(started, "How many calories are on this plate?", "of 1 image(s)", "camera_")
    }
}

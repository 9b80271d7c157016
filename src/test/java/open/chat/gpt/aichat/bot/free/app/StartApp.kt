package open.chat.gpt.aichat.bot.free.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.page.splash.LauncherActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the app from its launcher as Android would: each activity that a screen starts is started in turn (a few
 * steps), its name and visible texts are printed and a picture of it is written to target/screens/.
 * Run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = Intent(app, LauncherActivity::class.java)
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val reached = ArrayList<String>()
        var step = 1
        while (intent != null && step <= MAX_STEPS) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            val controller = Robolectric.buildActivity(screen, intent).setup()
            controller.windowFocusChanged(true)
            // Screens that wait on the wall clock (the splash) get that time, then their posted work runs
            Thread.sleep(WAIT_MS)
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            val activity = controller.get()
            reached.add(screen.simpleName)
            println("== $step ${screen.name}")
            visibleTexts(activity.window.decorView).forEach { println("   $it") }
            writePicture(activity.window.decorView, File(dir, "%02d-%s.png".format(step, screen.simpleName)))
            intent = shadowOf(activity).nextStartedActivity
            step++
        }
        assertTrue(reached.toString(), reached.size >= 2)
    }

    private fun visibleTexts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val texts = ArrayList<String>()
        if (view is TextView && !view.text.isNullOrBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts.addAll(visibleTexts(view.getChildAt(i)))
        return texts
    }

    private fun writePicture(view: View, file: File) {
        val width = if (view.width > 0) view.width else 1080
        val height = if (view.height > 0) view.height else 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.path}")
    }

    companion object {
        private const val MAX_STEPS = 5
        private const val WAIT_MS = 500L
    }
}

/*
 * Builds ImageCropActivity on a 40 by 30 red PNG written to the cache folder and passed as a file
 * Uri string in extra_image_uri. It then presses tv_crop_confirm and reads the result through the
 * activity's shadow. One test checks that the returned file is a non-empty .jpg starting with the
 * JPEG start-of-image bytes FF D8. The other takes the cache path named crop with a plain file, so
 * that path cannot be used as a folder.
 */
package open.chat.gpt.aichat.bot.free.app.page.solve.scan

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import open.chat.gpt.aichat.bot.free.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Camera scan's crop screen: OK saves the crop as a JPEG and returns its file Uri; a crop that cannot be saved cancels. */
@RunWith(RobolectricTestRunner::class)
class ImageCropActivityTest {
    private fun openScan(): ImageCropActivity {
        val app = RuntimeEnvironment.getApplication()
        val png = File(app.cacheDir, "scan.png")
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, ImageCropActivity::class.java).putExtra("extra_image_uri", Uri.fromFile(png).toString())
        return Robolectric.buildActivity(ImageCropActivity::class.java, intent).setup().get()
    }

    @Test
    fun okReturnsCroppedJpeg() {
        val screen = openScan()

        screen.findViewById<android.view.View>(R.id.tv_crop_confirm).performClick()

        val shadow = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // The result's data is a file Uri, so its path names the written crop directly.
        val out = File(shadow.resultIntent.data!!.path!!)
        assertTrue(out.name.endsWith(".jpg") && out.length() > 0)
        val head = out.readBytes()
        assertTrue(head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aCropThatCannotBeWrittenCancelsAndCloses() {
        // The plain file is written before the screen opens, so it is already in place when
        // confirm tries to save.
        File(RuntimeEnvironment.getApplication().cacheDir, "crop").writeText("not a folder")
        val screen = openScan()

        screen.findViewById<android.view.View>(R.id.tv_crop_confirm).performClick()

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertTrue(screen.isFinishing)
    }
}

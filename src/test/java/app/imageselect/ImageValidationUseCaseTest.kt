package app.imageselect

import android.app.Activity
import android.net.Uri
import java.io.File
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The image picker's validation: an image over 20 MB, or one that does not decode, is refused with its message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageValidationUseCaseTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun validate(name: String, bytes: ByteArray): ValidationResult? {
        val file = File(activity.cacheDir, name).apply { writeBytes(bytes) }
        var result: ValidationResult? = null
        CoroutineScope(Dispatchers.Main).launch { result = ImageValidationUseCase(activity)(Uri.fromFile(file)) }
        // the decode check runs on Glide's threads and answers on the main thread
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        return result
    }

    @Test
    fun imageOver20MbIsRefused() {
        assertEquals(ValidationResult.Error(activity.getString(2131820828, "20")), validate("big.jpg", ByteArray(20 * 1024 * 1024 + 1)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy graphics decode any bytes
    fun imageThatDoesNotDecodeIsRefused() {
        assertEquals(ValidationResult.Error(activity.getString(2131820846)), validate("broken.png", "not an image".toByteArray()))
    }
}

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

/** The image picker's size rule: an image over 20 MB is refused with the size message. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageValidationUseCaseTest {
    @Test
    fun imageOver20MbIsRefused() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(activity.cacheDir, "big.jpg").apply { outputStream().use { it.write(ByteArray(20 * 1024 * 1024 + 1)) } }
        var result: ValidationResult? = null
        CoroutineScope(Dispatchers.Main).launch { result = ImageValidationUseCase(activity)(Uri.fromFile(file)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ValidationResult.Error(activity.getString(2131820828, "20")), result)
    }
}

package app.chat.document

import android.net.Uri
import app.imageselect.ImageValidationUseCase
import app.imageselect.ValidationResult as ImageValidation
import kotlinx.coroutines.runBlocking
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The pickers' refusals: a document of a wrong type or over 30 MB, an image over 20 MB. */
@RunWith(RobolectricTestRunner::class)
class PickerRulesTest {
    private val activity = Robolectric.buildActivity(ChatActivity::class.java).get()

    private fun file(name: String, bytes: Long): Uri =
        Uri.fromFile(File(activity.cacheDir, name).apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(bytes) } })

    @Test
    fun documentsOfOtherTypesOrOver30MbAreRefused() = runBlocking {
        val validation = FileValidationUseCase(MimeTypeClassifier(), FileSizeValidationUseCase(activity))
        assertTrue(validation.validate(activity, file("a.png", 10), "image/png", 31457280L) is FileValidationResult.Error)
        assertTrue(validation.validate(activity, file("b.pdf", 31457281L), "application/pdf", 31457280L) is FileValidationResult.Error)
        assertTrue(validation.validate(activity, file("c.pdf", 1000), "application/pdf", 31457280L) == FileValidationResult.Success)
    }

    @Test
    fun imagesOver20MbAreRefused() = runBlocking {
        assertTrue(ImageValidationUseCase(activity)(file("big.png", 20L * 1024 * 1024 + 1)) is ImageValidation.Error)
    }
}

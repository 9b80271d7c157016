package app.chat.document

import android.net.Uri
import kotlinx.coroutines.runBlocking
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The document picker's refusals: a document of a wrong type or over 30 MB. */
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
}

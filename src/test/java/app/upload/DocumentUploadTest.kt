package app.upload

import android.net.Uri
import app.chat.attachment.FileInfo
import app.chat.document.PollingUseCase
import app.image.MediaPickerUseCase.MediaType
import app.network.ApiClient
import app.network.ApiConfig
import app.network.CommonParams
import app.upload2.AnalysisPullUseCase
import app.upload2.AnalysisStatusCallback
import app.upload2.FileAnalysisUseCase
import app.upload2.UploadServerUseCase
import backend.AiBackendStandIn
import crypto.AesGcmCrypto
import fileupload.LoopFileUploadUseCase
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import model.AnalysisResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import remote.GetUploadS3UrlUseCase

/** Files through the upload pipeline (presign, PUT, server upload, upload poll) to the backend stand-in, then a document's analysis and its poll. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentUploadTest {
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
    private val context = RuntimeEnvironment.getApplication()
    private val upload = UploadFileS3UseCase(
        GetUploadS3UrlUseCase(context, CommonParams),
        UploadServerUseCase(context, CommonParams),
        LoopFileUploadUseCase(context, CommonParams)
    )

    @After
    fun stopBackend() = backend.stop()

    private fun fileInfo(name: String): FileInfo {
        // A real file is written under filesDir so that the Uri from Uri.fromFile points at
        // readable content for the upload.
        val file = File(context.filesDir, name).apply { writeText("Quarterly report of $name") }
        return FileInfo(Uri.fromFile(file), name, "PDF", "application/pdf", "chat/u1/$name")
    }

    @Test
    fun uploadedDocumentIsAnalysedToAnAnswerNamingIt() = runBlocking {
        val files = upload(arrayListOf(fileInfo("report.pdf")), MediaType.AnyMediaType)
        assertFalse(files[0].isUploadFailed)
        // The uploadResult values, which start with "file-", are the ids that analyzeFile receives
        // on the next line.
        assertTrue(files[0].uploadResult.startsWith("file-"))

        val conversationId = FileAnalysisUseCase(context, CommonParams)
            .analyzeFile("u1_9", files.map { it.uploadResult }, "Summarise it")
        val pull = AnalysisPullUseCase(context, CommonParams)
        var result: AnalysisResult
        do {
            // The coroutine suspends until AnalysisStatusCallback, which is handed the
            // continuation, resumes it with an AnalysisResult. Each pass of the loop sends a fresh
            // request.
            result = suspendCancellableCoroutine { cont ->
                val params = CommonParams.buildCommonParams()
                // The body is built the same way for every request: the common params plus the
                // conversation id as JSON, encrypted into the "data" field.
                params["data"] = AesGcmCrypto.encrypt(context, "{\"conversation_id\":\"$conversationId\"}")
                ApiClient.post(context, pull.url, params, AnalysisStatusCallback(conversationId, cont))
            }
        } while (result.status == 2)
        assertEquals(1, result.status)
        assertTrue(result.content.contains("report.pdf") && result.content.contains("Summarise it"))
    }

    @Test
    fun pickedImageIsPreUploadedToItsPublicUrl() = runBlocking {
        var summary: UploadSummary? = null
        val preUpload = PreUploadFileUseCase(upload)
        // The callback lambda stores the UploadSummary it is given, so summary can be compared
        // once checkUploadFinish returns.
        preUpload.uploadFile(fileInfo("cat.png"), MediaType.ImageMediaType, UploadCallback(null) { summary = it }, context)
        // Calling single() also asserts that exactly one file finished uploading.
        val image = preUpload.checkUploadFinish().single()
        assertEquals(UploadSummary(1, 1, 0), summary)
        // For an image, the upload result is the public s3URL itself, which ends in
        // /files/cat.png.
        assertEquals(image.s3URL, image.uploadResult)
        assertTrue(image.uploadResult.endsWith("/files/cat.png"))
    }

    @Test
    fun anAnalysisPollWaitsOutALongPendingResultButStopsOneThatNeverEnds() = runBlocking {
        val polling = PollingUseCase(context)
        var polls = 0
        // Worked example: the fetch returns 1, 2, 3 and so on, and the check accepts the first
        // value above 6. pollWithRetry therefore returns 7, on the seventh fetch.
        assertEquals(7, polling.pollWithRetry("analysis", 5, 1L, { ++polls }, { it > 6 }, { true }))
        val stopped = try {
            // With a check that never passes, the test expects a PollingException within 10
            // seconds. A TimeoutCancellationException is not caught here, so a timeout fails the
            // test.
            withTimeout(10_000) { polling.pollWithRetry("analysis", 5, 1L, { 0 }, { false }, { true }) }
            false
        } catch (e: PollingUseCase.PollingException) {
            true
        }
        assertTrue(stopped)
    }
}

/*
 * Runs the image APIs against a local AiBackendStandIn, set in BASE_URL when the test instance is
 * built and stopped after each test. await turns a call that takes a ResultCallback into a suspend
 * call. Each test creates a generation task or an analysis, then polls with its conversation id
 * while the status is 2, and expects status 1 at the end.
 */
package app.image.api

import app.network.ApiConfig
import app.network.CommonParams
import app.network.ResultCallback
import backend.AiBackendStandIn
import common.resumeWithError
import common.resumeWithResult
import imagemodel.ImageAnalysisResult
import imagemodel.ImageResponse
import imagemodel.ImageResultPayload
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The image tasks through the app's APIs and the backend stand-in: created, then polled until done. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageTaskTest {
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    /**
     * The callback resumes the coroutine once, with either the result or the exception, and
     * runBlocking waits for it.
     */
    private suspend fun <T> await(call: (ResultCallback<T>) -> Unit): T = suspendCancellableCoroutine { cont ->
        call(object : ResultCallback<T> {
            override fun onSuccess(result: T) = resumeWithResult(result, cont)
            override fun onFailure(e: Exception) = resumeWithError(cont, e)
        })
    }

    @Test
    fun generatedImageTaskIsPolledUntilItsUrl() = runBlocking {
        val task = await<ImageResponse> {
            GenImageApi(context, CommonParams).generateImage("a red boat", "u1_7", "u1", 0, 0, 1, 1, it)
        }
        val taskByIdApi = TaskByIdApi(context, CommonParams)
        var polls = 0
        var payload: ImageResultPayload
        do {
            payload = await { taskByIdApi.getTaskById(task.conversationId, "u1", it) }
            polls++
        } while (payload.status == 2)
        assertEquals(1, payload.status)
        // Two polls: the backend answers the first poll with status 2 and the second with 1.
        assertEquals(2, polls)
        assertTrue(payload.responseImageUrl.endsWith("/files/${task.id}.png"))
    }

    @Test
    fun imageAnalysisIsPolledUntilItsAnswer() = runBlocking {
        val started = ImageAnalysisApi(context, CommonParams)
            .analyzeImage("what is in it?", "https://x.example/files/cat.png", "u1_8", "3")
        assertEquals(2, started.status)
        val pull = ImageAnalysisPullApi(context, CommonParams)
        var result: ImageAnalysisResult
        do {
            // Polling is done by hand here: the common params get an AES-GCM encrypted data field
            // naming the conversation and type 3. They are posted to the pull API's URL, and
            // ImageAnalysisPollCallback resumes the coroutine.
            result = suspendCancellableCoroutine { cont ->
                val params = pull.commonParams.buildCommonParams()
                params["data"] = crypto.AesGcmCrypto.encrypt(pull.context, "{\"conversation_id\":\"${started.conversationId}\",\"type\":\"3\"}")
                app.network.ApiClient.post(pull.context, pull.url, params, ImageAnalysisPollCallback(cont))
            }
        } while (result.status == 2)
        assertEquals(1, result.status)
        // The answer echoes both the image's file name and the question.
        assertTrue(result.content.contains("cat.png") && result.content.contains("what is in it?"))
    }
}

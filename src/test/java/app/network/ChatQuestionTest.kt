package app.network

import backend.AiBackendStandIn
import callback.ImageResultCallback
import fg.ChatRequestSender
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A chat question through the app's ChatRequestSender and ApiClient (encrypted form POST) to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatQuestionTest {
    /**
     * Port 0 lets the system choose a free port. BASE_URL is set while the field initialises, so
     * it is already in place before any test method sends a request.
     */
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

    @After
    fun stopBackend() = backend.stop()

    /** Returns the answer, or the failure message. */
    private fun ask(question: String?): Pair<String?, String?> {
        var result: Pair<String?, String?> = null to null
        // The count is 1, so whichever callback fires first releases the wait. A countDown
        // happens-before a successful await, which lets the test thread read the result written by
        // the callback's thread.
        val done = CountDownLatch(1)
        ChatRequestSender.send(RuntimeEnvironment.getApplication(), "u1", "u1_1", question, null, null, object : ImageResultCallback {
            override fun onSuccess(code: Int, answer: String) { result = answer to null; done.countDown() }
            override fun onError(msg: String, e: Exception?) { result = null to msg; done.countDown() }
        })
        // The assertion fails the test if no callback arrives within 20 seconds. Without it, ask
        // would return null to null after the timeout.
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun questionGetsAnAnswerMadeFromIt() {
        assertTrue(ask("Which rivers cross Vienna?").first!!.contains("Which rivers cross Vienna?"))
    }

    @Test
    fun refusedRequestAndServerDownReachTheFailureCallback() {
        assertNotNull(ask(null).second)
        // The server is stopped in the middle of the test, so the second question must reach
        // onError because the connection fails.
        backend.stop()
        assertNotNull(ask("Anyone there?").second)
    }
}

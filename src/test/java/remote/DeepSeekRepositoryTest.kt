/*
 * Calls DeepSeekRepository.request directly, with no screen, against the backend started by
 * AiBackendStandIn, whose baseUrl goes into ApiConfig.BASE_URL when the test instance is built.
 * @Config swaps in a plain Application, so the app's own Application class is not run; the answer
 * must contain the question text.
 */
package remote

import app.network.ApiConfig
import app.network.CommonParams
import backend.AiBackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** DeepSeek R1's question through DeepSeekRepository to the backend stand-in and back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeepSeekRepositoryTest {
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

    @After
    fun stopBackend() = backend.stop()

    @Test
    fun questionGetsItsAnswer() = runBlocking {
        val answer = DeepSeekRepository(RuntimeEnvironment.getApplication(), CommonParams).request("Why is the sky blue?", "u1_3")
        assertTrue(answer.contains("Why is the sky blue?"))
    }
}

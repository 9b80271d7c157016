package app.network

import backend.AiBackendStandIn
import crypto.AesGcmCrypto
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The backend client: an encrypted form POST to the stand-in, its decrypted answer, its failure path. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiClientTest {
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopBackend() = backend.stop()

    /** Posts a role-chat question as RoleViewModel does; returns the decrypted body or the failure. */
    private fun ask(question: String): Pair<String?, Exception?> {
        val params = HashMap<String, String>()
        params["pkg"] = app.packageName
        params["modetype"] = "1"
        params["version"] = "1"
        params["data"] = AesGcmCrypto.encrypt(app, JSONObject().put("question", question).put("role_id", 2).toString())
        var result: Pair<String?, Exception?> = null to null
        val done = CountDownLatch(1)
        ApiClient.post(app, "https://chat-api.example/api/v4/chat/question", params, object : StringCallback {
            override fun onSuccess(body: String) { result = body to null; done.countDown() }
            override fun onFailure(e: Exception) { result = null to e; done.countDown() }
        })
        assertTrue(done.await(20, TimeUnit.SECONDS))
        return result
    }

    @Test
    fun questionGetsAnAnswerMadeFromIt() {
        val body = JSONObject(ask("Which rivers cross Vienna?").first!!)
        assertEquals(200, body.getInt("code"))
        assertTrue(body.getJSONObject("data").getString("content").contains("Which rivers cross Vienna?"))
    }

    @Test
    fun serverDownReachesTheFailureCallback() {
        backend.stop()
        assertNotNull(ask("Anyone there?").second)
    }
}

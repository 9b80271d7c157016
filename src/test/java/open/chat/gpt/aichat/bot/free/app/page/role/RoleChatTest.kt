package open.chat.gpt.aichat.bot.free.app.page.role

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.network.ApiConfig
import backend.AiBackendStandIn
import open.chat.gpt.aichat.bot.free.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore
import java.util.concurrent.TimeUnit

/** The role chat from the robots tab: the role's greeting, then a question typed and sent gets the stand-in's answer, stored. */
@RunWith(RobolectricTestRunner::class)
class RoleChatTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

    @After
    fun stopBackend() = backend.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    @Test
    fun roleGreetsAndAnswersTheQuestion() {
        PrefsStore.getInstance(app).putInt("pi_fmc", 5)
        val intent = Intent(app, RoleActivity::class.java).putExtra("robot_id", 3L)
        val activity = Robolectric.buildActivity(RoleActivity::class.java, intent).setup().get()
        val greeting = activity.getString(R.string.chatgpt_char_chef_1st_gpt)
        waitFor { activity.viewModel.chatList.value!!.any { it.text == greeting } }

        activity.findViewById<AppCompatEditText>(R.id.et_bottom_ask).setText("How long do I boil an egg?")
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // taps closer than 500 ms are dropped
        activity.findViewById<View>(R.id.iv_bottom_send).performClick()
        waitFor { activity.viewModel.chatList.value!!.any { it.type % 10 != 1 && it.text.contains("How long do I boil an egg?") } }
        val dao = activity.viewModel.appDatabase.getMessageDao()
        waitFor { runBlocking(Dispatchers.IO) { dao.getMessages(activity.viewModel.conversationId) }.any { it.text.contains("How long do I boil an egg?") } }
    }
}

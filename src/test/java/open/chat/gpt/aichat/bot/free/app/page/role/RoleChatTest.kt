/*
 * Drives RoleActivity for robot_id 3 against the backend started by AiBackendStandIn, whose
 * baseUrl goes into ApiConfig.BASE_URL when each test instance is built, before any screen opens.
 * Questions are typed into et_bottom_ask and sent with iv_bottom_send as a user would. waitFor
 * then polls the chat list, the view-model states, the message DAO or PrefsStore while the main
 * looper clock moves on. PrefsStore is not cleared between tests, so tests that depend on the free
 * count write pi_fmc themselves.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import app.message.cache.MessageEntity
import app.network.ApiConfig
import backend.AiBackendStandIn
import dialog.OptionsDialog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.widget.TextView
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore
import java.util.concurrent.TimeUnit

/**
 * The role chat from the robots tab: the role's greeting, then a question typed and sent gets the stand-in's answer,
 * stored, for one free message; out of free messages, long-press copy/share, a saved chat reopened, failure bubbles.
 */
@RunWith(RobolectricTestRunner::class)
class RoleChatTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsStore.getInstance(app)
    /**
     * A var because the offline test stops this backend and starts another mid-test; stopBackend
     * then stops whichever one the field holds last.
     */
    private var backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

    @After
    fun stopBackend() = backend.stop()

    // the last accepted tap's time outlives the test while the clock starts again: a first tap could fall in its window
    @Before
    fun forgetLastTap() = Class.forName("util.ClickUtilsKt").getDeclaredField("lastClickTime").let { it.isAccessible = true; it.setLong(null, 0L) }

    /**
     * Polls for up to 20 s of wall-clock time. Each round runs 50 ms of posted main-thread work,
     * then sleeps 50 ms so network and database threads can progress. The closing assert calls
     * done once more, so a condition still false at the deadline fails the test.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    private fun openChef(intent: Intent = Intent(app, RoleActivity::class.java).putExtra("robot_id", 3L)) =
        Robolectric.buildActivity(RoleActivity::class.java, intent).setup().get()

    private fun RoleActivity.items() = viewModel.chatList.value!!

    // taps closer than 500 ms are dropped
    private fun tap(view: View) = view.also { ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) }.performClick()

    private fun RoleActivity.send(text: String) {
        findViewById<AppCompatEditText>(R.id.et_bottom_ask).setText(text)
        tap(findViewById(R.id.iv_bottom_send))
    }

    /**
     * The 100 ms idle lets the RecyclerView lay out newly added rows; a row that is not laid out
     * has no view holder, and the !! fails the test.
     */
    private fun RoleActivity.bubble(position: Int): View {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        return rvChat!!.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.tv_chat_text)
    }

    @Test
    fun roleGreetsAndAnswersTheQuestion() {
        prefs.putInt("pi_fmc", 5)
        val activity = openChef()
        val greeting = activity.getString(R.string.chatgpt_char_chef_1st_gpt)
        waitFor { activity.items().any { it.text == greeting } }

        activity.send("How long do I boil an egg?")
        // An answer is an item whose type % 10 is not 1 and whose text contains the question,
        // which the test expects of the backend's answers.
        waitFor { activity.items().any { it.type % 10 != 1 && it.text.contains("How long do I boil an egg?") } }
        val dao = activity.viewModel.appDatabase.getMessageDao()
        // The same answer must also be stored; the DAO is read inside runBlocking on
        // Dispatchers.IO, off the main thread, under the view model's conversationId.
        waitFor { runBlocking(Dispatchers.IO) { dao.getMessages(activity.viewModel.conversationId) }.any { it.type % 10 != 1 && it.text.contains("How long do I boil an egg?") } }
        // each answer uses up one free message
        waitFor { prefs.getInt("pi_fmc", -1) == 4 && activity.viewModel.freeCountState.value == 4 }
    }

    @Test
    fun twoQuestionsInARowAreBothAnsweredAndTheChatIsFreeAgain() {
        prefs.putInt("pi_fmc", 5)
        val activity = openChef()
        for (question in listOf("How long do I boil an egg?", "And a duck egg?")) {
            // progressState must be 4 before each send and again at the end, so the second
            // question goes out only once the first has settled, and each answer must reach state
            // 5.
            waitFor { activity.viewModel.progressState.value == 4 }
            activity.send(question)
            waitFor { activity.items().any { it.type % 10 != 1 && it.text.contains(question) && it.state == 5 } }
        }
        waitFor { activity.viewModel.progressState.value == 4 }
    }

    @Test
    fun inputIsCappedAt400AndAnEmptyQuestionGetsItsToast() {
        prefs.putInt("pi_fmc", 5)
        val activity = openChef()
        waitFor { activity.viewModel.progressState.value == 4 }
        val input = activity.findViewById<AppCompatEditText>(R.id.et_bottom_ask)
        // 450 characters set in code come back as 400, so the cap sits on the field itself rather
        // than in send.
        input.setText("a".repeat(450))
        assertEquals(400, input.text!!.length)

        val before = activity.items().size
        activity.send("  ")
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content).text.toString()
        assertEquals(activity.getString(R.string.send_empty_tip), toast)
        assertEquals(before, activity.items().size)
    }

    @Test
    fun outOfFreeMessagesOffersAdsUntilTheirTimesAreUsedThenThePaywall() {
        // With no free messages and pi_rasc at 0, each of the first three sends shows the
        // OptionsDialog instead of sending.
        prefs.putInt("pi_fmc", 0)
        prefs.putInt("pi_rasc", 0)
        val activity = openChef()
        repeat(3) { // the reward dialog is offered up to rewardMaxShowTimes (3)
            activity.send("Hello")
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog is OptionsDialog && dialog.isShowing)
            dialog.dismiss()
        }
        activity.send("Hello")
        val iap = shadowOf(activity).nextStartedActivity
        assertEquals(IapActivity::class.java.name, iap.component!!.className)
        assertEquals(11, iap.getIntExtra("ei_pf", 0))
        assertEquals(2, iap.getIntExtra("ei_pt", 0))
        assertEquals(2, activity.items().size) // nothing was sent
    }

    @Test
    fun longPressedBubbleIsCopiedAndShared() {
        val activity = openChef()
        val greeting = activity.getString(R.string.chatgpt_char_chef_1st_gpt)
        // Position 0 is the greeting; its long-press shows a popup dialog whose copy and share
        // entries are pressed through tap.
        activity.bubble(0).performLongClick()
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_copy))
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(greeting, clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.bubble(0).performLongClick() // a second long-press opens the popup again
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_share))
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the bubble text as
        // EXTRA_TEXT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(greeting, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun savedChatReopensWithItsMessages() {
        val texts = listOf("Hello, I am your chef.", "What is for dinner?", "Pasta with tomato sauce.")
        val dao = openChef().viewModel.appDatabase.messageDao() // the chef was chatted with before (history lists it)
        // The first screen is opened only to reach the database. The three rows are inserted on
        // Dispatchers.IO with types 3, 1 and 2 in order, with chatType and rolePageId 3. Their
        // last constructor argument is 100, the value later asserted as conversationId; insert
        // returns the row ids.
        val ids = runBlocking(Dispatchers.IO) {
            texts.mapIndexed { i, text ->
                dao.insert(MessageEntity(listOf(3, 1, 2)[i], text, 100L + i, 5, 100L).apply { chatType = 3; rolePageId = 3 })
            }
        }
        // The second screen gets the inserted ids under el_lmi and role page id 3 under el_rpi,
        // with eb_ifo and eb_ifh set.
        val activity = openChef(Intent(app, RoleActivity::class.java).putExtra("robot_id", 3L).putExtra("el_rpi", 3L)
            .putExtra("el_lmi", ids.toLongArray()).putExtra("eb_ifo", true).putExtra("eb_ifh", true))
        waitFor { activity.items().map { it.text } == texts }
        assertEquals(100L, activity.viewModel.conversationId)
    }

    @Test
    fun offlineBubbleOpensWirelessSettingsAndFailedBubbleRetries() {
        prefs.putInt("pi_fmc", 5)
        val activity = openChef()
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        backend.stop()

        network.setActiveNetworkInfo(null)
        activity.send("Are you there?")
        // With no active network and the backend stopped, the last item ends in state 6, and
        // tapping that bubble opens the wireless settings screen.
        waitFor { activity.items().last().state == 6 }
        tap(activity.bubble(activity.items().lastIndex))
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        network.setActiveNetworkInfo(online)
        activity.send("What can I cook?")
        // Back online but with the backend still stopped, the last item ends in state 8 instead.
        waitFor { activity.items().last().state == 8 }
        // A new backend is started and BASE_URL repointed before the tap, so the retry reaches it;
        // reassigning the field makes stopBackend stop this one.
        backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }
        tap(activity.bubble(activity.items().lastIndex))
        waitFor { activity.items().last().let { it.state != 8 && it.text.contains("What can I cook?") } }
        waitFor { prefs.getInt("pi_fmc", -1) == 4 } // only the answered retry used a free message
    }
}

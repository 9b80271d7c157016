/*
 * Drives ChatActivity against AiBackendStandIn, which ApiConfig.BASE_URL points at, so each send
 * goes over a real network call. Every test seeds the free-message count before building the
 * activity and types into the input field. It clicks send through a helper that clears the shared
 * click debounce. Then it polls with waitFor until the view model's chat list, the stored rows or
 * the quota show the expected result.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.handlers.ChatInputListener
import app.message.cache.MessageEntity
import app.network.ApiConfig
import backend.AiBackendStandIn
import entity.ImageCard
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import open.chat.gpt.aichat.bot.free.app.page.splash.OpenAdActivity
import java.time.Duration
import prefs.PrefsStore

/** The chat screen from its start: a question typed and sent gets the backend stand-in's answer, shown and stored. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test starts its own backend and re-points
     * ApiConfig.BASE_URL before any activity is built.
     */
    private val backend = AiBackendStandIn.start(0).also { ApiConfig.BASE_URL = it.baseUrl() }

    @After
    fun stopBackend() = backend.stop()

    private fun openChat(freeMessages: Int, intent: Intent = Intent(app, ChatActivity::class.java)): ChatActivity {
        // The count is written before setup, so the activity already sees it when it is created.
        PrefsStore.getInstance(app).putInt("pi_fmc", freeMessages)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper, its clock going on with the real one, until [done] holds (the answer comes back on the network thread). */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // The looper's clock moves 50 ms and the thread then really sleeps 50 ms. Delayed
            // posted work runs, and the network thread gets time to deliver the answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    /**
     * The modulo check leaves out type 1, the type these tests give to questions, so the message
     * found is not the question itself even though its text contains the question. State 9 or 5
     * both count as found.
     */
    private fun answerTo(activity: ChatActivity, question: String): MessageEntity? =
        activity.viewModel.chatList.value?.firstOrNull { it.type % 10 != 1 && it.text.contains(question) && (it.state == 9 || it.state == 5) }

    /** The chat's stored messages, read off the main thread as the database asks. */
    private fun stored(activity: ChatActivity, time: Long) =
        runBlocking(Dispatchers.IO) { activity.viewModel.appDatabase.getMessageDao().getMessages(time) }

    private fun send(activity: ChatActivity, text: String) {
        activity.findViewById<AppCompatEditText>(R.id.et_bottom_ask).setText(text)
        // the clicks' shared debounce: the last accepted click is long past
        Class.forName("util.ClickUtilsKt").getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // lastClickTime is a static field, set through a null receiver. With it at zero and the
        // clock moved a second on, the following click is past the debounce and is not dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.iv_bottom_send).performClick()
    }

    @Test
    fun typedQuestionGetsTheAnswerShownStoredAndCounted() {
        // Starts from five free messages; the last wait expects four, so one answered question
        // costs exactly one.
        val activity = openChat(5)
        send(activity, "Which rivers cross Vienna?")
        waitFor { answerTo(activity, "Which rivers cross Vienna?") != null }
        // The stored row must not be the question and must have left state 7.
        waitFor { stored(activity, activity.viewModel.sessionId).any { it.type != 1 && it.text.contains("Which rivers cross Vienna?") && it.state != 7 } }
        waitFor { activity.viewModel.userDataRepo.getFreeMessageCount() == 4 }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun questionsInARowPastTheScreenAreEachAnsweredAtTheBottomAndTheChatIsFreeAgain() {
        // Nine free messages cover the eight questions, and the 411dp by 891dp screen makes the
        // long answers soon run past the visible list.
        val activity = openChat(9)
        val list = activity.chatList!!
        for (n in 1..8) {
            val question = "Question number $n: please tell me something long about rivers, mountains and the weather in the north"
            waitFor { activity.viewModel.quotaCount.value == 4 }
            send(activity, question)
            waitFor { answerTo(activity, question)?.state == 5 }
            // The last visible position must equal the last adapter position, so each answer ends
            // with the list scrolled to the bottom.
            waitFor { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == list.adapter!!.itemCount - 1 }
        }
        waitFor { activity.viewModel.quotaCount.value == 4 }
    }

    @Test
    fun theKeyboardShowsTheCountHintOverAnEmptyFieldOnlyAndLeavesSendShown() {
        val activity = openChat(5)
        val input = activity.findViewById<AppCompatEditText>(R.id.et_bottom_ask)
        // The listener's callbacks are called directly, so no real keyboard is needed.
        val keyboard = ChatInputListener(activity)
        input.setText("Hello")
        keyboard.onKeyboardOpened()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(activity.sendButton!!.visibility, activity.hintInputCountText!!.visibility))
        keyboard.onKeyboardClosed()
        input.setText("")
        keyboard.onKeyboardOpened()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(activity.sendButton!!.visibility, activity.hintInputCountText!!.visibility))
    }

    @Test
    fun anEmptyAnswerIsRevealedWithoutACrashAndItsStartAndEndCallbacksRun() {
        val text = FadeInTextView(openChat(5), null)
        val called = mutableListOf<String>()
        text.prepareSpannable(0, android.text.SpannableStringBuilder())
        text.startWithCallbacks({ called += "start" }, { called += "end" })
        // One second of looper time lets the reveal of the empty text run through, so both
        // callbacks fire, start before end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("start", "end"), called)
    }

    @Test
    fun questionOver400CharactersIsRefusedWithTheLimitToast() {
        val activity = openChat(5)
        val before = activity.viewModel.chatList.value!!.size
        // 401 characters is one over the limit; the unchanged list size shows the question is
        // never added.
        send(activity, "a".repeat(401))
        assertNotNull(ShadowToast.getLatestToast())
        assertEquals(before, activity.viewModel.chatList.value!!.size)
    }

    @Test
    fun withoutFreeMessagesSendingOpensThePaywallOnceAdsAreUsedUp() {
        // With no free messages and ten reward-ad shows counted up front, sending has nowhere to
        // go but the paywall.
        val activity = openChat(0)
        activity.viewModel.userDataRepo.run { repeat(10) { incrementRewardAdShowCount() } }
        send(activity, "Hello?")
        // the chat page is the app's first page here, so the app-open ad's page was started first
        val next = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component!!.className != OpenAdActivity::class.java.name }
        assertEquals(IapActivity::class.java.name, next.component!!.className)
        assertEquals(11, next.getIntExtra("ei_pf", 0))
        assertEquals(2, next.getIntExtra("ei_pt", 0))
    }

    @Test
    fun historyChatReopensWithItsStoredMessages() {
        val first = openChat(5)
        send(first, "Name a blue fruit")
        waitFor { answerTo(first, "Name a blue fruit") != null }
        // The same sessionId reads the stored rows and is passed to the reopened chat as el_ocbt.
        val time = first.viewModel.sessionId
        waitFor { stored(first, time).size >= 2 }
        val reopened = openChat(5, Intent(app, ChatActivity::class.java).putExtra("el_ocbt", time))
        waitFor { reopened.viewModel.chatList.value.orEmpty().any { it.text.contains("Name a blue fruit") } }
    }

    @Test
    fun pickedSuggestionReturnsItsExtrasAndTheChatSendsIt() {
        PrefsStore.getInstance(app).putInt("pi_fmc", 5)
        val picker = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        picker.onPresetQuestionSelected(ImageCard(3, 7, "Travel", "Plan a day in Rome"))
        // Each field of the card comes back in its own extra, with result code 2.
        assertEquals(2, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(3, result.getIntExtra("ei_pci", 0))
        assertEquals("Travel", result.getStringExtra("es_pct"))
        assertEquals(7, result.getIntExtra("ei_pqi", 0))
        assertEquals("Plan a day in Rome", result.getStringExtra("es_pqt"))

        val chat = openChat(5)
        chat.onSuggestionClick()
        // receiveResult returns the picker's result to the chat as if the started suggestion
        // screen had finished with it, and the chat then sends the question.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivity, 2, result)
        waitFor { answerTo(chat, "Plan a day in Rome") != null }
    }

    @Test
    fun defaultChatFromTheChatsTabStartsWithTheWelcomeBubble() {
        // With eb_ifhsc false, the chat list holds exactly one entry, the welcome bubble.
        val activity = openChat(5, Intent(app, ChatActivity::class.java).putExtra("eb_ifhsc", false))
        val list = activity.viewModel.chatList.value!!
        assertEquals(1, list.size)
        assertTrue(activity.chatAdapter!!.itemCount >= 1)
    }

    @Test
    fun presetQuestionIdFromTheStartIntentIsSentAndAnswered() {
        // the catalogue is the app-wide preset repository (filled by the splash in the app)
        openChat(5).viewModel.presetQuestionRepo.imageCards.add(ImageCard(2, 3, "Food", "Suggest a quick soup"))
        // The first chat was opened only to reach the app-wide presetQuestionRepo. The id 2003
        // must resolve to the card added there, with ids 2 and 3, so that this chat sends its
        // text.
        val chat = openChat(5, Intent(app, ChatActivity::class.java).putExtra("ei_pqci", 2003))
        waitFor { answerTo(chat, "Suggest a quick soup") != null }
    }

    @Test
    fun unansweredQuestionShowsTheRetryBubbleAndLeavesTheQuota() {
        val activity = openChat(5)
        // With the backend stopped the request fails. A message in state 8 must appear, and the
        // free count stays at 5.
        backend.stop()
        send(activity, "Anyone there?")
        waitFor { activity.viewModel.chatList.value.orEmpty().any { it.state == 8 } }
        assertEquals(5, activity.viewModel.userDataRepo.getFreeMessageCount())
    }
}

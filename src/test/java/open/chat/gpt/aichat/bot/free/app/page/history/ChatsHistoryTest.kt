/*
 * Stores two plain chats and one role chat through the ChatsFragment's own DAO, lets the screen
 * settle, then checks the history list and what a tap starts. The list must hold two rows, the
 * later chat first, showing its question and answer. The tap must start a ChatActivity with the
 * chat's time, the eb_ifhsc flag and a DelegateData of ChatMode.ModeE.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.ChatMode
import app.chat.attachment.DelegateData
import app.message.cache.MessageEntity
import chathistory.ChatsFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Chats history: question and answer of each plain chat, newest first, role chats left out; a tap reopens the chat. */
@RunWith(RobolectricTestRunner::class)
class ChatsHistoryTest {
    @Test
    fun chatsTabListsEachPlainChatNewestFirstAndATapReopensIt() {
        val activity = openHistory(MainActivity.PageType.CHATS)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fl_history) as ChatsFragment
        val dao = fragment.chatsViewModel.database.messageDao()
        runBlocking(Dispatchers.IO) {
            for ((chat, topic) in listOf(1000L to "first", 2000L to "second")) {
                val question = MessageEntity(1, "$topic question", chat + 1, 5, chat)
                // The question's row id becomes the answer's linkedMessageId, tying the pair
                // together.
                question.id = dao.insert(question)
                // Only the second chat gets chatType 1020, which the tap later turns into
                // ChatMode.ModeE.
                dao.insert(MessageEntity(2, "$topic answer", chat + 2, 5, chat).apply { linkedMessageId = question.id; if (chat == 2000L) chatType = 1020 })
            }
            // A message with chatType 3 and rolePageId set; the count of two rows shows it is left
            // out.
            dao.insert(MessageEntity(1, "role question", 3000, 5, 3000).apply { chatType = 3; rolePageId = 3 })
        }
        settle()

        val list = activity.findViewById<RecyclerView>(R.id.rv_history)
        // Laying the list out at 1080 by 4000 gives room for both rows, so
        // findViewHolderForAdapterPosition finds a holder for each.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals(listOf("second question", "second answer", "first question"),
            listOf(text(0, R.id.tv_first), text(0, R.id.tv_second), text(1, R.id.tv_first)))

        row(0).performClick()
        settle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals(2000L, started.getLongExtra("el_ocbt", 0))
        assertTrue(started.getBooleanExtra("eb_ifhsc", false))
        assertEquals(ChatMode.ModeE, started.getParcelableExtra<DelegateData>("kdd")!!.type) // stored as photo design (1020)
    }
}

package open.chat.gpt.aichat.bot.free.app.page.history

import android.os.Looper
import androidx.room.Room
import app.message.cache.MessageEntity
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.page.history.chats.ChatsHistoryViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The chats history lists the question and answer of each plain chat, newest first; role chats stay out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatsHistoryViewModelTest {
    @Test
    fun listsQuestionAndAnswerOfEachChatNewestFirst() {
        val app = RuntimeEnvironment.getApplication()
        val db = Room.databaseBuilder(app, AppDatabase::class.java, "data_db").allowMainThreadQueries().build()
        val dao = db.messageDao()
        fun pair(chat: Long, q: String, a: String) {
            val question = MessageEntity(1, q, chat + 1, 5, chat)
            question.id = dao.insert(question)
            dao.insert(MessageEntity(2, a, chat + 2, 5, chat).apply { linkedMessageId = question.id })
        }
        pair(1000, "first question", "first answer")
        pair(2000, "second question", "second answer")
        dao.insert(MessageEntity(1, "role question", 3000, 5, 3000).apply { chatType = 3; rolePageId = 3 })

        val viewModel = ChatsHistoryViewModel(app, db)
        repeat(50) {
            if (viewModel.items.value == null) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        val items = viewModel.items.value!!
        assertEquals(listOf(2000L, 1000L), items.map { it.chatId })
        assertEquals(listOf("second question", "second answer"), items[0].let { listOf(it.firstContent, it.secondContent) })
        assertEquals(1, items[0].firstRole)
        db.close()
    }
}

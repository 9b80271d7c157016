package open.chat.gpt.aichat.bot.free.app.data.db

import androidx.room.Room
import app.message.cache.MessageEntity
import app.message.cache.getFileUris
import app.message.cache.setFileUris
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Messages of a main chat and a role chat go through the app's own AppDatabase, built as AppComponent builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    @Test
    fun storesReadsDeletesAndListsHistory() = runBlocking(Dispatchers.IO) {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "data_db")
            .fallbackToDestructiveMigration()
            .build()
        val dao = db.messageDao()

        // main chat 1000 (mode 1011): a question with a file, then its answer
        val question = MessageEntity(1, "hi", 1001, 5, 1000).apply { chatType = 1011; setFileUris(arrayListOf("content://f/1")) }
        question.messageId = dao.insertOrUpdate(question)
        val answer = MessageEntity(2, "", 1002, 7, 1000).apply { chatType = 1011; linkedMessageId = question.id }
        answer.messageId = dao.insertOrUpdate(answer)
        // the answer arrives: saving it again updates the same row
        answer.text = "hello"
        answer.state = 9
        assertEquals(answer.id, dao.insertOrUpdate(answer))
        // role chat 2000 with role 3 on page 3
        dao.insertMessages(arrayListOf(
            MessageEntity(3, "greeting", 2001, 5, 2000).apply { chatType = 3; rolePageId = 3 },
            MessageEntity(1, "role question", 2002, 5, 2000).apply { chatType = 3; rolePageId = 3 },
        ))

        assertEquals(listOf(question, answer), dao.getMessages(1000))
        assertEquals("content://f/1", dao.getMessages(1000)[0].getFileUris().single().toString())
        assertEquals(answer, dao.getById(answer.id))
        assertEquals("role question", dao.findByTime(2000)!!.text)
        val roleIds = dao.getMessagesByChat(3)
        assertEquals(listOf("greeting", "role question"), roleIds.map { dao.getById(it)!!.text })

        dao.deleteById(roleIds[1])
        assertNull(dao.getById(roleIds[1]))
        assertEquals(listOf(roleIds[0]), dao.getMessagesByChat(3))

        // history: the latest message of each conversation, role chats left out
        assertEquals(listOf(answer), dao.observeAll().first())
        db.close()
    }
}

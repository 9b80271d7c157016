package open.chat.gpt.aichat.bot.free.app.page.history

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.message.cache.MessageEntity
import app.robots.history.RobotsHistoryFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Robots history: a saved role chat is listed, and deleting it removes its messages and its row. */
@RunWith(RobolectricTestRunner::class)
class RobotsHistoryTest {

    // also lets 600 ms pass: taps closer than 500 ms are dropped
    private fun settle() = repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS) }

    @Test
    fun savedRoleChatIsListedAndDeleted() {
        val activity = Robolectric.buildActivity(HistoryActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HistoryActivity::class.java)
                .putExtra("fromPageType", MainActivity.PageType.ROBOTS)).setup().get()
        settle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fl_history) as RobotsHistoryFragment
        val dao = AppDatabase.INSTANCE!!.messageDao()
        runBlocking(Dispatchers.IO) {
            listOf("Hi, I am here for you.", "How are you?").map { text ->
                dao.insert(MessageEntity(3, text, System.currentTimeMillis(), 5, 100L).apply { chatType = 1; rolePageId = 1 })
            }
        }
        fragment.robotsViewModel.userDataRepo.saveRewardHistoryIds(arrayListOf(1L))
        fragment.robotsViewModel.initHistoryRoleListLD()
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(1, list.adapter!!.itemCount)

        activity.findViewById<View>(R.id.iv_toolbar_delete).performClick()
        fragment.onItemClick(0)
        settle()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        settle()

        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(fragment.robotsViewModel.userDataRepo.getRewardHistoryIds().isEmpty())
        assertNull(runBlocking(Dispatchers.IO) { dao.getMessageById(100L) })
    }
}

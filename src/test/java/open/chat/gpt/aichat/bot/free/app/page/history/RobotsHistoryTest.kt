/*
 * Holds the helpers the history tests share and checks the robots tab. settle alternates real
 * sleeps with main-looper runs. openHistory starts HistoryActivity on a given page.
 * historyWithRoleChats stores two messages per robot, saves the robot ids and reloads the list.
 * The tests delete a chat through edit mode and a confirm dialog, and check select-all and the
 * two-step back press.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.message.cache.MessageEntity
import app.robots.history.RobotsHistoryFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

// also lets 600 ms pass: taps closer than 500 ms are dropped
internal fun settle() = repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS) }

/**
 * The page arrives as the fromPageType extra; settle runs after setup so the tab's fragment and
 * its data are in place before the caller looks them up.
 */
internal fun openHistory(page: MainActivity.PageType): HistoryActivity =
    Robolectric.buildActivity(HistoryActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), HistoryActivity::class.java)
            .putExtra("fromPageType", page)).setup().get().also { settle() }

/** Robots history: saved role chats are listed; edit mode selects all with its n/total counter, and deletes. */
@RunWith(RobolectricTestRunner::class)
class RobotsHistoryTest {

    /** Opens the robots tab and stores a two-message chat for each robot, as the role screen leaves it. */
    private fun historyWithRoleChats(vararg robots: Long): Pair<HistoryActivity, RobotsHistoryFragment> {
        val activity = openHistory(MainActivity.PageType.ROBOTS)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fl_history) as RobotsHistoryFragment
        // Writes go to AppDatabase.INSTANCE, which the non-null assertion requires to be set once
        // the screen is open.
        val dao = AppDatabase.INSTANCE!!.messageDao()
        runBlocking(Dispatchers.IO) {
            for (robot in robots) for (text in listOf("Hi, I am here for you.", "How are you?")) {
                // Robot n gets chat time 100 times n, with chatType and rolePageId n. For robot 1
                // that is 100, the value the delete test later passes to getMessageById.
                dao.insert(MessageEntity(3, text, System.currentTimeMillis(), 5, 100L * robot).apply { chatType = robot; rolePageId = robot })
            }
        }
        fragment.robotsViewModel.userDataRepo.saveRewardHistoryIds(ArrayList(robots.toList()))
        // The ids are saved first, then the list is rebuilt so it includes them.
        fragment.robotsViewModel.initHistoryRoleListLD()
        settle()
        return activity to fragment
    }

    @Test
    fun savedRoleChatIsListedAndDeleted() {
        val (activity, fragment) = historyWithRoleChats(1L)
        val list = activity.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(1, list.adapter!!.itemCount)

        // The delete icon enters edit mode and the item tap selects row 0. tv_delete asks for
        // confirmation, and the latest dialog's confirm button carries out the delete.
        activity.findViewById<View>(R.id.iv_toolbar_delete).performClick()
        fragment.onItemClick(0)
        settle()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        settle()

        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(fragment.robotsViewModel.userDataRepo.getRewardHistoryIds().isEmpty())
        assertNull(runBlocking(Dispatchers.IO) { AppDatabase.INSTANCE!!.messageDao().getMessageById(100L) })
    }

    @Test
    fun selectAllCountsTwoOfTwoAndBackLeavesEditModeBeforeClosing() {
        val (activity, fragment) = historyWithRoleChats(1L, 2L)
        val delete = activity.findViewById<View>(R.id.iv_toolbar_delete)
        assertTrue(delete.isShown)
        delete.performClick()
        settle()
        activity.findViewById<View>(R.id.cl_select_all).performClick()
        settle()
        assertTrue(fragment.robotsViewModel.historyList.value!!.all { it.selected })
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // The selected count and the list total sit in separate TextViews; joined, they read 2/2.
        assertEquals("2/2", text(R.id.tv_toolbar_select_sum) + text(R.id.tv_toolbar_list_sum))

        // The first back press only leaves edit mode, so the screen stays open and nothing stays
        // selected; the second one finishes the activity.
        @Suppress("DEPRECATION") activity.onBackPressed()
        settle()
        assertFalse(activity.isFinishing)
        assertTrue(delete.isShown)
        assertFalse(fragment.robotsViewModel.historyList.value!!.any { it.selected })
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

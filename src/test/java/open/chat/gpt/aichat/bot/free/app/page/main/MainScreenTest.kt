/*
 * Exercises MainActivity through ActivityController: launch opens it on the tab named by the
 * "ept_gpt" extra, and shown reads the fragment in fr_container. Each tab or toolbar tap is
 * preceded by 600 ms of looper time so the debounce lets it through. The robots test lays out the
 * RecyclerView itself so that item views exist to click, and reads the intents the activity
 * records. The interstitial-cycle test puts RemoteConfig's cycle and the click debounce back in a
 * finally block. The rate test drives the dialog only through values set in PrefsStore before each
 * launch.
 */
package open.chat.gpt.aichat.bot.free.app.page.main

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.RemoteConfig
import app.chat.ui.ChatsFragment
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import app.message.cache.MessageEntity
import app.robots.RobotsFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import rate.RateDialogHelper
import settings.SettingsFragment

/** The home screen: its three tabs (the asked-for one first), back, the robots list and toolbar, and the rate dialog of the 3rd open. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Idles once after setup so work posted during creation has run before the test inspects the
     * screen.
     */
    private fun launch(page: MainActivity.PageType = MainActivity.PageType.CHATS) =
        Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("ept_gpt", page))
            .setup().also { ShadowLooper.idleMainLooper() }

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.fr_container)

    @Test
    fun tabsSwapFollowTheAskedTabAndSurviveRecreationAndBackLeaves() {
        val controller = launch(MainActivity.PageType.ROBOTS)
        val activity = controller.get()
        assertTrue(activity.shown() is RobotsFragment)

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // taps closer than 500 ms are dropped
        activity.findViewById<View>(R.id.cl_bottom_settings).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.shown() is SettingsFragment)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // taps closer than 500 ms are dropped
        activity.findViewById<View>(R.id.cl_bottom_chats).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.shown() is ChatsFragment)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // taps closer than 500 ms are dropped
        activity.findViewById<View>(R.id.cl_bottom_robots).performClick()
        ShadowLooper.idleMainLooper()

        // recreate destroys the activity and builds a new one; controller.get() afterwards returns
        // the new instance, which must come back on the Robots tab chosen last.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().shown() is RobotsFragment)

        // a later start asking for a tab brings it up; back then leaves (the ad stand-ins cache no interstitial)
        controller.newIntent(Intent(controller.get(), MainActivity::class.java).putExtra("ept_gpt", MainActivity.PageType.SETTINGS))
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().shown() is SettingsFragment)
        @Suppress("DEPRECATION") controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun aRemoteInterstitialCycleOfZeroStillLetsTabsSwitch() {
        val activity = launch().get()
        val config = RemoteConfig.getInstance()
        // The cycle is kept as a string so that finally can put the original back for later tests.
        val cycle = config.interstitialSwitchTimes
        // A cycle of "0" is the edge case a tab switch must still get through.
        config.interstitialSwitchTimes = "0"
        try {
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // taps closer than 500 ms are dropped
            activity.findViewById<View>(R.id.cl_bottom_settings).performClick()
            ShadowLooper.idleMainLooper()
            assertTrue(activity.shown() is SettingsFragment)
        } finally {
            config.interstitialSwitchTimes = cycle
            // the clicks' shared debounce: the next test's clock starts afresh
            Class.forName("util.ClickUtilsKt").getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        }
    }

    @Test
    fun robotsTabListsTheEightRolesAndItsTapsOpenRoleChatHistoryAndPremium() {
        val activity = launch(MainActivity.PageType.ROBOTS).get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_robots)
        // Without measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null; the 8000 px tall pass leaves room
        // for lower rows to bind.
        list.measure(0, 0); list.layout(0, 0, 1080, 8000)
        assertEquals(8, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(RoleActivity::class.java.name, started.component!!.className)
        assertEquals(7L, started.getLongExtra("robot_id", 0))
        // A role without a saved chat starts without the "eb_ifo" extra.
        assertFalse(started.hasExtra("eb_ifo"))

        // a role with a saved chat reopens it with its message ids
        val saved = runBlocking(Dispatchers.IO) {
            // insert returns the new row's id, which must later come back as the only entry of
            // "el_lmi".
            AppDatabase.INSTANCE!!.messageDao().insert(MessageEntity(3, "Hi", 10L, 5, 10L).apply { chatType = 1; rolePageId = 1 })
        }
        activity.viewModel.settings.saveRewardHistoryIds(arrayListOf(1L))
        // Reloads after both the insert and the saved reward history id 1, so the list can see the
        // saved chat.
        activity.viewModel.loadConversations()
        // Ten rounds of a 30 ms real sleep and 60 ms of looper time let the background load post
        // its result back before the tap.
        repeat(10) { Thread.sleep(30); ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS) }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val reopened = shadowOf(activity).nextStartedActivity
        assertTrue(reopened.getBooleanExtra("eb_ifo", false))
        // Position 0 now reopens the saved chat, with "robot_id" and "el_rpi" both 1.
        assertEquals(listOf(1L, 1L), listOf(reopened.getLongExtra("robot_id", 0), reopened.getLongExtra("el_rpi", 0)))
        assertEquals(listOf(saved), reopened.getLongArrayExtra("el_lmi")!!.toList())

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS) // taps closer than 500 ms are dropped
        activity.findViewById<View>(R.id.iv_toolbar_history).performClick()
        val history = shadowOf(activity).nextStartedActivity
        assertEquals(HistoryActivity::class.java.name, history.component!!.className)
        // The history screen is told which tab it was opened from.
        assertEquals(MainActivity.PageType.ROBOTS, history.getSerializableExtra("fromPageType"))
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        activity.findViewById<View>(R.id.iv_toolbar_vip).performClick()
        val iap = shadowOf(activity).nextStartedActivity
        assertEquals(IapActivity::class.java.name, iap.component!!.className)
        // The toolbar's premium icon opens the paywall with "ei_pf" 12 and "ei_pt" 1, the same
        // pair the premium-features tiles send.
        assertEquals(listOf(12, 1), listOf(iap.getIntExtra("ei_pf", 0), iap.getIntExtra("ei_pt", 0)))
    }

    @Test
    fun rateDialogShowsOnTheThirdOpenOnly() {
        val prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication())
        prefs.putLong("pl_sht", 1L)
        // With "pl_sht" at 1 before launch, no rate dialog shows.
        launch()
        assertFalse(RateDialogHelper.isRateDialogShown)

        prefs.putLong("pl_sht", 2L)
        // Raised to 2, the next launch is the one the test treats as the third open: the dialog
        // shows, and "pl_rate_st" is then 1.
        launch()
        assertTrue(RateDialogHelper.isRateDialogShown)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1L, prefs.getLong(0L, "pl_rate_st"))
    }
}

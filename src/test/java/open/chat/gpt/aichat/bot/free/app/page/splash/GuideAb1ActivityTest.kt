/*
 * Walks GuideAb1Activity from cleared prefs. After each Continue tap the main looper clock moves
 * one second so the ViewPager page change settles, and the current item is checked to go from 0 to
 * 5. The privacy link is visible on the first page and invisible by page 5. A sixth tap finishes
 * the guide, stores pb_sw as true and starts MainActivity.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.view.View
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore
import java.util.concurrent.TimeUnit

/** Guide A: Continue walks its pages; without a paywall it ends after the sixth, for the main screen. */
@RunWith(RobolectricTestRunner::class)
class GuideAb1ActivityTest {
    /**
     * A getter, so each use fetches the PrefsStore of the current test's application.
     */
    private val prefs get() = PrefsStore.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun freshInstall() {
        // commit writes synchronously, so the cleared prefs are in place before the guide reads
        // them.
        prefs.edit().clear().commit()
        // The sixth page cycles its texts for as long as it is shown: frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true)
    }

    @Test
    fun continueWalksThePagesAndEndsWithoutPaywall() {
        val guide = Robolectric.buildActivity(GuideAb1Activity::class.java).setup().get()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, guide.viewPager?.currentItem)
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.tv_privacy_policy).visibility)
        for (page in 1..5) {
            guide.findViewById<View>(R.id.tv_continue).performClick()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertEquals(page, guide.viewPager?.currentItem)
        }
        assertEquals(View.INVISIBLE, guide.findViewById<View>(R.id.tv_privacy_policy).visibility)
        guide.findViewById<View>(R.id.tv_continue).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // pb_sw, false on the fresh install, must now be true.
        assertTrue(guide.isFinishing)
        assertTrue(prefs.getBoolean("pb_sw", false))
        assertEquals(MainActivity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)
    }
}

/*
 * Starts OpenAdActivity and polls up to ten seconds of wall-clock time, moving the main looper 100
 * ms per round, until the screen finishes. It then calls adCallback.onAdShowResult(true) directly
 * and checks the stored show timestamp.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore
import java.util.concurrent.TimeUnit

/** The app-open ad screen: the stand-in never fills, so the screen ends; a shown ad stamps its time. */
@RunWith(RobolectricTestRunner::class)
class OpenAdActivityTest {
    @Test
    fun noFillFinishesAndAShowStampsTheTime() {
        val activity = Robolectric.buildActivity(OpenAdActivity::class.java).setup().get()
        val end = System.nanoTime() + 10_000_000_000L
        while (!activity.isFinishing && System.nanoTime() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        assertTrue(activity.isFinishing)

        activity.adCallback.onAdShowResult(true)
        // getLong takes the default first and the key second; any positive value passes.
        assertTrue(PrefsStore.getInstance(activity).getLong(0L, "v22_last_open_ad_show_time_stamp") > 0L)
    }
}

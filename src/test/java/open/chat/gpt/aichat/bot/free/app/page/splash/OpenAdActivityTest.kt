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
        repeat(3) { Thread.sleep(50); ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        assertTrue(activity.isFinishing)

        activity.adCallback.j(true)
        assertTrue(PrefsStore.getInstance(activity).getLong(0L, "v22_last_open_ad_show_time_stamp") > 0L)
    }
}

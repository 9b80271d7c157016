/*
 * Builds LauncherActivity twice, with a plain Intent and with FLAG_ACTIVITY_BROUGHT_TO_FRONT, and
 * checks through its shadow whether SplashActivity was started; both cases must finish the
 * launcher.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launcher hands on to the splash, unless its task was only brought to the front. */
@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun launchStartsTheSplashAndFinishes() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun broughtToFrontOnlyFinishes() {
        // An Intent carrying only this flag; setup() delivers it as the starting intent, and then
        // no splash may be started.
        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        assertNull(shadowOf(launcher).nextStartedActivity)
        assertTrue(launcher.isFinishing)
    }
}

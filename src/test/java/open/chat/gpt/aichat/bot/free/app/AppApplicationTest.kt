package open.chat.gpt.aichat.bot.free.app

import android.provider.Settings
import app.chat.UsageState2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The application starts as the manifest declares it: the graph injects it, and each start counts one app open. */
@RunWith(RobolectricTestRunner::class)
class AppApplicationTest {
    @Test
    fun startInjectsTheGraphAndCountsTheAppOpen() {
        val app = RuntimeEnvironment.getApplication() as AppApplication
        assertSame(app, AppApplication.instance)
        val repo: UsageState2 = app.userDataRepo
        assertSame(repo, app.appComponent.settingsRepositoryProvider.get())
        val opens = repo.prefs.getLong(0L, "pl_aot")
        assertTrue(opens >= 1L)

        // The next start of the process reads the count back and adds one; it keeps the device's android id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        repo.appOpenTimes = 0L
        app.onAppCreate()
        assertEquals(opens + 1, repo.prefs.getLong(0L, "pl_aot"))
        assertEquals("a1b2c3", repo.prefs.getString("v8_ps_android_id", ""))
    }
}

package app.di

import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.page.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The graph hands an activity its fields inside super.onCreate, so the splash's own onCreate code can use them. */
@RunWith(RobolectricTestRunner::class)
class ActivityInjectionTest {
    @Test
    fun theSplashGetsTheGraphsRepositoryBeforeItsOnCreateUsesIt() {
        val app = RuntimeEnvironment.getApplication() as AppApplication
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        assertSame(app.appComponent.settingsRepositoryProvider.get(), splash.userDataRepo)
        // onCreate marked the first splash run through it
        assertEquals(true, splash.userDataRepo.v22pbSp)
    }
}

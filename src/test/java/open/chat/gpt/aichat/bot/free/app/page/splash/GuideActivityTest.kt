/*
 * Starts GuideActivity on cleared prefs and taps tv_guide_next four times, checking that the view
 * model's pageEvent goes from 2 to 5 and that the fifth step's layout replaces the first. Tapping
 * the first option of step 5 stores pb_sw, finishes the guide and starts two activities. The
 * shadow hands them back most recent first, so the paywall with ei_pf 13 and ei_pt 1 was started
 * after MainActivity.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.view.View
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore
import java.util.concurrent.TimeUnit

/** The five-step guide: its next button walks steps 1 to 5, an option of step 5 ends it. */
@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {
    private val prefs get() = PrefsStore.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun freshInstall() {
        prefs.edit().clear().commit()
    }

    /**
     * Moves the clock 600 ms before the click, so it is not too close to the previous one, and 600
     * ms after it, so work posted by the click runs before the checks.
     */
    private fun GuideActivity.tap(id: Int) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
    }

    @Test
    fun nextWalksTheStepsAndAnOptionEndsTheGuide() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.cl_first_guide).visibility)
        // pageEvent starts at the first step, whose layout cl_first_guide is checked visible
        // above, so four taps reach step 5.
        for (step in 2..5) {
            guide.tap(R.id.tv_guide_next)
            assertEquals(step, guide.viewModel.pageEvent.value)
        }
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.ll_fifth_guide).visibility)
        assertEquals(View.GONE, guide.findViewById<View>(R.id.cl_first_guide).visibility)

        guide.tap(R.id.tv_fifth_guide_item_1)
        assertTrue(prefs.getBoolean("pb_sw", false))
        assertTrue(guide.isFinishing)
        val started = shadowOf(guide)
        val iap = started.nextStartedActivity
        assertEquals(IapActivity::class.java.name, iap.component?.className)
        assertEquals(13, iap.getIntExtra("ei_pf", 0))
        assertEquals(1, iap.getIntExtra("ei_pt", 0))
        assertEquals(MainActivity::class.java.name, started.nextStartedActivity.component?.className)
    }
}

package open.chat.gpt.aichat.bot.free.app.page.splash

import android.content.Intent
import app.iap.TestPlayStore
import app.iap.repo.IapRepo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import helper.SplashTiming
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** The splash runs its start-up, then leaves for the guide of the user's guide type, or for the main screen and the paywall. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = PrefsStore.getInstance(app)

    @Before
    fun freshInstall() {
        // the purchase repository keeps the previous test's purchases
        IapRepo::class.java.declaredFields.filter { it.type == IapRepo::class.java }.forEach { it.isAccessible = true; it.set(null, null) }
        TestPlayStore.purchases.clear()
        prefs.edit().clear().commit()
    }

    // Starts the splash and lets it run until it has left
    private fun runSplash(): SplashActivity {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.windowFocusChanged(true)
        // The splash measures its stay on the wall clock: let that time pass, then the posted checks run
        Thread.sleep(SplashTiming.getSplashDelayToNextTimeStamp() + 100)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        return controller.get()
    }

    @Test
    fun freshInstallLeavesForTheDefaultGuide() {
        val splash = runSplash()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(GuideActivity::class.java.name, next.component?.className)
        assertNull("the splash leaves once", shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
        assertEquals(1L, prefs.getLong(0L, "pl_fiav"))
    }

    @Test
    fun guideTypeOneLeavesForGuideA() {
        prefs.putInt("v31_guide_type", 1)
        val next = shadowOf(runSplash()).nextStartedActivity
        assertEquals(GuideAb1Activity::class.java.name, next.component?.className)
    }

    @Test
    fun guideShownLeavesForMainAndThePaywall() {
        prefs.putBoolean("pb_sw", true)
        val splash = shadowOf(runSplash())
        // Most recent first: the paywall over the main screen
        val iap: Intent = splash.nextStartedActivity
        assertEquals(IapActivity::class.java.name, iap.component?.className)
        assertEquals(10, iap.getIntExtra("ei_pf", 0))
        assertEquals(1, iap.getIntExtra("ei_pt", 0))
        val main = splash.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(102, main.getIntExtra("ei_pf", 0))
    }

    @Test
    fun subscriberLeavesForMainOnlyOnce() {
        prefs.putBoolean("pb_sw", true)
        TestPlayStore.purchases.add(BillingClient.ProductType.SUBS to Purchase("{\"productId\":\"openchat_premium\"}", ""))
        val splash = shadowOf(runSplash())
        assertEquals(MainActivity::class.java.name, splash.nextStartedActivity.component?.className)
        assertNull("the splash leaves once", splash.nextStartedActivity)
    }
}

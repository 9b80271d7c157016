/*
 * Drives IapActivity under Robolectric against TestPlayStore, whose static listed, paid and
 * purchases switches decide whether products exist and whether a purchase is paid. Each test opens
 * the page with the "ei_pf" and "ei_pt" extras. Clicks go through a helper that first lets the
 * debounce window pass. The tests then check prices, dialogs, premium status, the cached purchase
 * and whether the page finishes. IapRepo, PrefsStore, TestPlayStore and the click debounce all
 * keep static state, so setUp must reset them before each test.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.chat.PremiumStatus
import app.dialog.SubscribeDialog
import app.iap.TestPlayStore
import app.iap.repo.IapRepo
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import prefs.PrefsStore
import java.util.concurrent.TimeUnit

/** The paywall on the billing stand-in: prices, purchase (unpaid, and paid through TestPlayStore), restore. */
@RunWith(RobolectricTestRunner::class)
class IapActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // the singletons hold the previous test's application
        for (owner in listOf(IapRepo::class.java, PrefsStore::class.java)) {
            // Each static field whose type is its own class is set to null, so the next
            // getInstance builds a fresh object on this test's application; set(null, null)
            // requires every matched field to be static.
            owner.declaredFields.filter { it.type == owner }.forEach { it.isAccessible = true; it.set(null, null) }
        }
        TestPlayStore.listed = false
        TestPlayStore.paid = false
        TestPlayStore.purchases.clear()
        AppApplication.variant = 0
        // the clicks' shared debounce
        Class.forName("util.ClickUtilsKt").getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * Five rounds of a 20 ms real sleep and a main-looper drain, about 100 ms in all, give work
     * that background threads post back to the main thread time to arrive.
     */
    private fun idle() = repeat(5) { Thread.sleep(20); ShadowLooper.idleMainLooper() }

    private fun open(pageFrom: Int, pageType: Int): IapActivity {
        val intent = Intent(app, IapActivity::class.java).putExtra("ei_pf", pageFrom).putExtra("ei_pt", pageType)
        return Robolectric.buildActivity(IapActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun click(activity: IapActivity, id: Int) {
        // Moves the looper clock a second ahead first, so the click is not dropped as too close to
        // the previous accepted one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(activity: IapActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun paywallShowsTheFallbackPricesWithoutProducts() {
        val activity = open(11, 2)
        assertEquals("$4.99/week", text(activity, R.id.tv_week_sub_price))
        assertEquals("$39.99/year", text(activity, R.id.tv_yearly_sub_price))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_title_no_free).visibility)
    }

    @Test
    fun continueEndsUnpaidAndThePageStays() {
        // Products are listed but paid stays false, so continue starts the flow with the weekly
        // offer token yet the user stays unpaid and the page stays open.
        TestPlayStore.listed = true
        val activity = open(11, 2)
        click(activity, R.id.tv_continue)
        assertEquals("token-weeklybasic-weeklyfree3d", TestPlayStore.lastOfferToken)
        assertTrue(ShadowDialog.getLatestDialog() is SubscribeDialog)
        assertFalse(PremiumStatus.isPremium(app))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paidLifetimePurchaseIsCachedAndClosesThePage() {
        TestPlayStore.listed = true
        TestPlayStore.paid = true
        val activity = open(12, 1)
        click(activity, R.id.ll_yearly_sub)
        click(activity, R.id.tv_continue)
        // The purchase is cached under "iap_ps_ppil" as a JSON array string holding the lifetime
        // product.
        assertEquals("[\"openchat_lifetime_premium\"]", PrefsStore.getInstance(app).getString("iap_ps_ppil", ""))
        assertTrue(PremiumStatus.isPremium(app))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun restoreWithoutPurchasesShowsTheFailedToast() {
        AppApplication.variant = 1
        val activity = open(12, 1)
        click(activity, R.id.tv_restore)
        // The toast carries a layout, so its text is read from that view's tv_content.
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_content)
        assertEquals(app.getString(R.string.iap_failed), toast.text.toString())
        assertFalse(activity.isFinishing)
    }
}

/*
 * Drives IapRepo against TestPlayStore, which TestBillingApp resets before each test. setUp marks
 * the products as listed, registers one listener that records every error and success, and loads
 * both products' details. Each test then launches a purchase flow and checks what reached the
 * listener, the offer token the store saw, the stored purchase list and the premium status.
 */
package app.iap

import android.app.Activity
import app.billing.PurchaseRecord
import app.chat.PremiumStatus
import app.iap.repo.IapRepo
import listener.IapErrorListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore

/** The purchase through IapRepo and the billing layer, on the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestBillingApp::class)
class IapRepoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val errors = ArrayList<String>()
    private val successes = ArrayList<PurchaseRecord>()
    private lateinit var repo: IapRepo

    @Before
    fun setUp() {
        TestPlayStore.listed = true
        repo = IapRepo.getInstance(app)
        repo.purchaseListeners.add(object : IapErrorListener {
            override fun onError(errorCode: Int, errorMsg: String) { errors.add("$errorCode $errorMsg") }
            override fun onPurchaseSuccess(iapServerLogModel: PurchaseRecord) { successes.add(iapServerLogModel) }
        })
        // Both product ids are loaded here, before any launchPurchaseFlow call; the last test
        // shows a product outside these details is refused with code -11.
        repo.queryProductDetails(arrayListOf("openchat_premium"), arrayListOf("openchat_lifetime_premium"))
        idle()
    }

    /**
     * Five rounds of a short sleep followed by a main-looper idle give billing work done off the
     * main thread time to post its answer.
     */
    private fun idle() = repeat(5) { Thread.sleep(20); ShadowLooper.idleMainLooper() }

    @Test
    fun trialPurchaseEndsUnpaidOnTheStandIn() {
        assertEquals("$5.49", repo.getPrice("openchat_premium", "weeklybasic"))
        repo.launchPurchaseFlow(Robolectric.buildActivity(Activity::class.java).get(), "openchat_premium", "weeklybasic", "weeklyfree3d")
        idle()
        // TestPlayStore.offer builds the token from the base plan and the offer id, so this proves
        // the free-trial offer was the one chosen.
        assertEquals("token-weeklybasic-weeklyfree3d", TestPlayStore.lastOfferToken)
        // paid is false, so TestPlayStore.purchase returns null, and that reaches the listener as
        // code 1 with "User canceled.".
        assertEquals(listOf("1 User canceled."), errors)
        assertTrue(successes.isEmpty())
        assertFalse(PremiumStatus.isPremium(app))
    }

    @Test
    fun paidPurchaseIsCachedAndMakesPremium() {
        TestPlayStore.paid = true
        repo.launchPurchaseFlow(Robolectric.buildActivity(Activity::class.java).get(), "openchat_lifetime_premium", null, null)
        idle()
        assertEquals("openchat_lifetime_premium", successes.single().productId)
        // The bought product's id is stored as a one-element JSON array under iap_ps_ppil.
        assertEquals("[\"openchat_lifetime_premium\"]", PrefsStore.getInstance(app).getString("iap_ps_ppil", ""))
        assertTrue(PremiumStatus.isPremium(app))
    }

    @Test
    fun unknownProductFailsWithoutStartingTheFlow() {
        // A sentinel token: if it is still here afterwards, TestPlayStore.purchase was never
        // called.
        TestPlayStore.lastOfferToken = "none"
        repo.launchPurchaseFlow(Robolectric.buildActivity(Activity::class.java).get(), "openchat_pro_2", "pro2-baseweek", null)
        idle()
        assertEquals(listOf("-11 sub 1 inApp 1"), errors)
        assertEquals("none", TestPlayStore.lastOfferToken)
    }
}

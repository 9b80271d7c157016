/*
 * Checks that ad units report enabled for a new free user, then disabled after a premium
 * subscription appears in the test store and purchases are refreshed.
 */
package app.ads2

import app.iap.TestBillingApp
import app.iap.TestPlayStore
import app.iap.repo.IapRepo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Every ad unit asks AdSwitch: off for premium users, and per the remote switch for free users. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestBillingApp::class)
class AdSwitchTest {
    @Test
    fun adsShowForFreeUsersOnly() {
        assertTrue(AdSwitch.isAdEnabled("ChatFull"))
        assertTrue(AdSwitch.isAdEnabled("UnlockReward"))

        TestPlayStore.purchases.add(BillingClient.ProductType.SUBS to Purchase("{\"productId\":\"openchat_premium\"}", ""))
        IapRepo.getInstance(RuntimeEnvironment.getApplication()).refreshPurchases()
        // The refresh gets five rounds of a 20 ms sleep plus a drained main looper to settle
        // before the checks.
        repeat(5) { Thread.sleep(20); ShadowLooper.idleMainLooper() }

        assertFalse(AdSwitch.isAdEnabled("ChatFull"))
        // OpenAd was not checked before the purchase, so this shows the premium rule reaching a
        // unit beyond those tested first.
        assertFalse(AdSwitch.isAdEnabled("OpenAd"))
    }
}

/*
 * Robolectric tests for banner ads. One drives the click listener past a stored click count and
 * checks that the banner is torn down. The other feeds in a paid event and inspects the JSON
 * revenue record it produces.
 */
package app.ads

import android.widget.FrameLayout
import banner.BannerAdBase
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import listeners.BannerPaidEventListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tracking.AdAnalytics

/** The rules under every banner: the daily click limit and the paid-event revenue log. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BannerAdRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val banner = BannerAdBase("unit")
    private val adView = AdView(app)
    /**
     * The ad view sits in a container so the test can see the listener detach it.
     */
    private val container = FrameLayout(app).apply { addView(adView) }

    @Test
    fun clickThatReachesTheDailyLimitRemovesTheBanner() {
        // Turns the click limit on through the extras JSON and seeds a count of 8 with a start
        // time of now, so the counting window is current.
        AppConfig.prefs(app).edit().putString("extends_data", "{\"is_support_click_limit\":true}")
            .putInt("have_click_ad_times", 8).putLong("last_start_click_ad_time", System.currentTimeMillis()).apply()
        banner.adView = adView
        val listener = BannerAdListener(banner, adView, app)

        // The first click brings the count to 9, and the banner keeps its view.
        listener.onAdClicked()
        assertSame(adView, banner.adView)

        // The second click makes 10; at that point the view has left its parent and the banner's
        // reference is cleared.
        listener.onAdClicked()
        assertEquals(10, AppConfig.prefs(app).getInt("have_click_ad_times", 0))
        assertEquals(0, container.childCount)
        assertNull(banner.adView)
    }

    @Test
    fun paidEventIsLoggedAsRevenueJson() {
        var logged: JSONObject? = null
        // Captures the next JSON the ad log emits. The callback is reset right after so that it
        // does not leak into other tests.
        AdAnalytics.adLog.jsonCallback = { logged = it }
        BannerPaidEventListener(banner, app, adView, 2).onPaidEvent(AdValue(3, "USD", 250_000L))
        AdAnalytics.adLog.jsonCallback = null
        // AdValue is given in micros: 250,000 micros is 0.25 USD.
        assertEquals(0.25, logged!!.getDouble("v"), 0.0)
        assertEquals("BANNER", logged!!.getString("e1"))
        assertEquals("USD", logged!!.getString("cu"))
    }
}

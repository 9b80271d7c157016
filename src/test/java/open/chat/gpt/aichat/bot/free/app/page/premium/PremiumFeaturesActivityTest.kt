/*
 * Builds the premium-features screen, binds its first feature tile by hand and clicks it, then
 * reads the paywall Intent that click started and checks its class and its ei_pf and ei_pt extras.
 */
package open.chat.gpt.aichat.bot.free.app.page.premium

import android.widget.FrameLayout
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The premium-features page: a tap on a feature tile opens the paywall as a pro-feature click. */
@RunWith(RobolectricTestRunner::class)
class PremiumFeaturesActivityTest {
    @Test
    fun featureTapOpensThePaywall() {
        val activity = Robolectric.buildActivity(PremiumFeaturesActivity::class.java).setup().get()
        val adapter = activity.adapter
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        adapter.bindViewHolder(holder, 0)
        holder.itemView.performClick()

        // The paywall is read from the for-result queue, so it must be started with
        // startActivityForResult; otherwise this call returns null and .intent fails.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(IapActivity::class.java.name, intent.component!!.className)
        assertEquals(12, intent.getIntExtra("ei_pf", 0))
        assertEquals(1, intent.getIntExtra("ei_pt", 0))
    }
}

/*
 * Opens DebugActivity, turns on its test-VIP switch and checks two things: the switch writes
 * KEY_TEST_VIP to PrefsStore, and PremiumStatus.isPremium still returns false.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import androidx.appcompat.widget.SwitchCompat
import app.chat.PremiumStatus
import open.chat.gpt.aichat.bot.free.app.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prefs.PrefsStore

@RunWith(RobolectricTestRunner::class)
class DebugActivityTest {
    // The test-VIP switch stores its pref, and the purchase check stays in force
    @Test
    fun vipSwitchStoresPrefButDoesNotMakePremium() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        // Setting isChecked directly fires the switch's change listener, which writes the pref.
        activity.findViewById<SwitchCompat>(R.id.sw_is_vip).isChecked = true
        assertTrue(PrefsStore.getInstance(activity).getBoolean(PrefsCache.KEY_TEST_VIP, false))
        // The stored flag must not on its own make isPremium return true.
        assertFalse(PremiumStatus.isPremium(activity))
    }
}

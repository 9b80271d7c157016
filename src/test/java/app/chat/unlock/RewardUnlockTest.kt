/*
 * Checks the watch-ad unlock on a SuggestionActivity in two separate steps. A watch-ad click with
 * no ad to fill ends in a load failure that a listener sees, and the ad then cannot show. A reward
 * callback on its own then raises the free message count by two.
 */
package app.chat.unlock

import app.ad.listeners.AdListener2
import app.ads2.UnlockRewardAd
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Watch-ad unlock: the rewarded ad never fills on the stand-in; a reward grants the free messages. */
@RunWith(RobolectricTestRunner::class)
class RewardUnlockTest {
    @Test
    fun watchAdFailsToLoadAndARewardGrantsTwoMessages() {
        val activity = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        var failed = false
        UnlockDialogListener(activity).onWatchAdClick(false)
        // The listener is added after the click, so the failure has to reach it during the looper
        // idling below, not inside onWatchAdClick.
        UnlockRewardAd.getInstance(activity).addListener(object : AdListener2 {
            override fun onLoadFailed() { failed = true }
        })
        repeat(5) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertTrue(failed)
        assertFalse(UnlockRewardAd.getInstance(activity).canShow(activity))

        val before = activity.viewModel.userDataRepo.getFreeMessageCount()
        RewardAdCallback(activity, activity, false).onReward(true)
        assertEquals(before + 2, activity.viewModel.userDataRepo.getFreeMessageCount())
    }
}

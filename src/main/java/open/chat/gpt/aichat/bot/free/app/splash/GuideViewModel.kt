/*
 * Holds the onboarding step and logs analytics events for it. Events are sent only when the remote
 * flag "gl_enable" equals "Y" and the usage state reports no date.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import android.app.Application
import androidx.fragment.app.q0_2
import androidx.lifecycle.MutableLiveData
import c4.DataSource
import app.chat.UsageState2
import kh.FirebaseHelper
import app.chat.RemoteConfig
import vg.BaseViewModel

class GuideViewModel(
    private val context: Application,
    dataSource: DataSource,
    private val config: UsageState2,
) : BaseViewModel(context, dataSource, config) {

    /**
     * The current onboarding step. It starts at 1.
     */
    val step = MutableLiveData(1)


    fun logFirstStep1(adjustEventToken: String) {
        // Any value other than exactly "Y", including a missing key, makes this true, so nothing
        // is logged.
        val isAdjustAd = "Y" != RemoteConfig.configMap["gl_enable"]
        q0_2.j("isAdjustAd = ", isAdjustAd)
        if (isAdjustAd) {
            return
        }
        // Once the usage state has a date, no event is logged.
        if (config.hasDate()) {
            return
        }
        FirebaseHelper.logEvent("First1_process1", adjustEventToken)
    }

    /**
     * Uses the same two guards as logFirstStep1, then picks between two events.
     */
    fun logFirstStep3Or4(adjustEventToken: String) {
        val isAdjustAd = "Y" != RemoteConfig.configMap["gl_enable"]
        q0_2.j("isAdjustAd = ", isAdjustAd)
        if (isAdjustAd) {
            return
        }
        if (config.hasDate()) {
            return
        }
        // The ready flag picks the event: "First4_process4" when set, "First3_process3" when not.
        if (config.hasReady()) {
            FirebaseHelper.logEvent("First4_process4", adjustEventToken)
        } else {
            FirebaseHelper.logEvent("First3_process3", adjustEventToken)
        }
    }
}

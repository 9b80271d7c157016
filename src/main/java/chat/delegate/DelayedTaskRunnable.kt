/*
 * Runs one of three delayed actions chosen by taskType, casting target to the type that action
 * needs. Type 0 scrolls the document delegate's activity to the bottom, type 1 updates a state
 * panel according to its state, and any other value handles an open-ad loading timeout. A target
 * of the wrong type makes the cast throw ClassCastException.
 */
package chat.delegate

import android.view.View
import app.ads2.OpenAdUnit
import app.panel.StatePanel
import util.Logger
import open.chat.gpt.aichat.bot.free.app.page.splash.OpenAdActivity

class DelayedTaskRunnable(
    val target: Any,
    val taskType: Int
) : Runnable {

    override fun run() {

        when (taskType) {
            0 -> {
                val delegate = target as DocumentToolsDelegateImpl
                val activity = delegate.activity
                activity?.scrollToBottom(false)
            }

            1 -> {
                val panel = target as StatePanel

                if (panel.state == "r_d_l") {
                    panel.closePanel()
                    panel.backPressedCallback.isEnabled = false
                } else if (panel.state == "r_d_f") {
                    panel.visibleGroup?.visibility = View.VISIBLE
                    panel.hiddenGroup?.visibility = View.INVISIBLE
                    panel.extraVisibleGroup?.visibility = View.VISIBLE
                    panel.extraHiddenGroup?.visibility = View.INVISIBLE
                }
            }

            else -> {
                val adActivity = target as OpenAdActivity

                Logger.log(
                    "OpenAdUtil",
                    "OpenAdLoadingActivity: TimeOut"
                )

                // If the ad is ready, the activity proceeds as on a normal load; otherwise it
                // finishes.
                if (OpenAdUnit.instance.isAdReady) {
                    adActivity.onAdLoadFinish()
                } else {
                    adActivity.finish()
                }
            }
        }
    }
}

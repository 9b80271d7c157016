package app.chat

import android.content.Context
import prefs.PrefsStore

class UsageState(val context: Context, val prefs: PrefsStore) {

    private var rateRequests = 0
    private var resetTime = 0L
    private var freeChatTimes = 0
    private var subscribed: Boolean? = false

    fun getRateRequests(): Int {
        if (rateRequests == 0) {
            rateRequests = prefs.getInt(0, "pi_rate_rr")
        }

        return rateRequests
    }

    fun getResetTime(): Long {
        if (resetTime == 0L) {
            resetTime = prefs.getLong(0L, "pl_rst")
        }

        return resetTime
    }

    fun getFreeChatTimes(): Int {
        if (freeChatTimes == 0) {
            freeChatTimes = prefs.getInt(0, "pb_fcs")
        }

        return freeChatTimes
    }

    fun isSubscribed(): Boolean = subscribed == true
    fun setFreeChatTimes(c: Int) {

        if (getFreeChatTimes() == 1) {
            return
        }

        freeChatTimes = c
        prefs.putInt("pb_fcs", c)
    }

    companion object {
        fun isPlaceholderUser(): Boolean {
            return RemoteConfig.provider.getInstance().isShowRateUsType == "0"
        }
    }
}

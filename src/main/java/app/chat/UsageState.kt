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

    // Rate-us state (the home screen's and the chat screens' rate dialog)
    fun getRateShowTimes(): Long = prefs.getLong(0L, "pl_rate_st")

    fun setRateShowTimes(times: Long) = prefs.putLong("pl_rate_st", times)

    // the stars given in the rate dialog (pi_rate_rr)
    fun getRateResult(): Int = getRateRequests()

    fun setRateResult(stars: Int) {
        rateRequests = stars
        prefs.putInt("pi_rate_rr", stars)
    }

    // whether the rate dialog showed during this open of the app (one flag for every holder of this store)
    private object ThisOpen {
        var rateShown = false
    }

    fun isShowRateThisOpen(): Boolean = ThisOpen.rateShown

    fun setShowRateThisOpen(shown: Boolean) {
        ThisOpen.rateShown = shown
    }

    // -1 once the first answer of a chat arrived: the rate dialog may show on back; 1 once it did
    fun getChatFirstResponseToShow(): Int = prefs.getInt(0, "pi_rate_cfrs")

    fun setChatFirstResponseToShow(state: Int) = prefs.putInt("pi_rate_cfrs", state)

    fun updateState(state: Int) {
        if (getChatFirstResponseToShow() == 0) setChatFirstResponseToShow(state)
    }
}

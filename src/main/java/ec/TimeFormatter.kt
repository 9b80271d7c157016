package ec

import util.Logger

// The mediation adapters' log: hands on to the app's Logger.
class TimeFormatter private constructor() {
    fun log(msg: String) = Logger.log("CEAd", msg)

    companion object {
        private val INSTANCE = TimeFormatter()

        @JvmStatic
        fun getInstance(): TimeFormatter = INSTANCE
    }
}

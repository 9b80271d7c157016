package tracking

import android.content.Context
import android.os.Bundle
import org.json.JSONObject
import util.Logger

// Ad event log: written to the log; the paid-event callbacks hand ad revenue on to whoever set them.
object AdAnalytics {
    class AdLog {
        var bundleCallback: ((Context, Bundle) -> Unit)? = null
        var jsonCallback: ((JSONObject) -> Unit)? = null
    }

    @JvmStatic
    val adLog = AdLog()

    @JvmStatic
    fun log(context: Context, msg: String) = Logger.log("AdLog", msg)

    @JvmStatic
    fun logError(context: Context, e: Throwable) = Logger.logError("AdLog", e)
}

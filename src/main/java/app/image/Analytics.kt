/*
 * Gathers every logging entry point as @JvmStatic members of one object, so Java calls them as
 * plain statics. String events go to Logger.log under the tag Analytics, and throwables go to
 * Logger.logError or Logger.warn. Most methods are aliases that forward to the category form of
 * logEvent with category "event", or to the guide form. Every Context argument except the one
 * given to init is ignored. The public switches and ids are stored here but not read in this
 * object.
 */
package app.image

import android.content.Context
import util.Logger

// Stand-in for the analytics service: every event is written to the log and goes nowhere else.
object Analytics {
    /**
     * Only init sets this. Nothing in this object sets application or adImpressionEnabled.
     */
    @JvmStatic
    var context: Context? = null

    @JvmStatic
    var application: Context? = null

    @JvmStatic
    var adImpressionEnabled: Boolean = false

    @JvmStatic
    fun init(context: Context) {
        this.context = context
    }

    /**
     * Example: logEvent("iap", "show") logs "iap: show", and a null event prints as null.
     */
    @JvmStatic
    fun logEvent(category: String, event: String?) {
        Logger.log("Analytics", "$category: $event")
    }

    @JvmStatic
    fun logEvent(event: String) = logEvent("event", event)

    @JvmStatic
    fun logEvent(context: Context, event: String) = logEvent("event", event)

    /**
     * Example: logEvent(2, "guide6_show", true) logs "guide2: guide6_show (true)".
     */
    @JvmStatic
    fun logEvent(guideType: Int, event: String, flag: Boolean) {
        Logger.log("Analytics", "guide$guideType: $event ($flag)")
    }

    @JvmStatic
    fun logShow(guideType: Int, event: String, flag: Boolean) = logEvent(guideType, event, flag)

    @JvmStatic
    fun logGuideEvent(guideType: Int, event: String, flag: Boolean) = logEvent(guideType, event, flag)

    /**
     * session is written with its string form, so a null session prints as null.
     */
    @JvmStatic
    fun logEventWithParams(guideType: Int, event: String, session: Any?) {
        Logger.log("Analytics", "guide$guideType: $event ($session)")
    }

    @JvmStatic
    fun event(category: String, event: String?) = logEvent(category, event)

    @JvmStatic
    fun logItem(category: String, event: String?) = logEvent(category, event)

    @JvmStatic
    fun trackEvent(category: String, event: String?) = logEvent(category, event)

    @JvmStatic
    fun trackAction(category: String, event: String?) = logEvent(category, event)

    @JvmStatic
    fun trackPage(event: String) = logEvent(event)

    @JvmStatic
    fun track(event: String) = logEvent(event)

    @JvmStatic
    fun track(context: Context, event: String) = logEvent(event)

    @JvmStatic
    fun log(event: String) = logEvent(event)

    @JvmStatic
    fun log(context: Context, event: String) = logEvent(event)

    @JvmStatic
    fun report(event: String) = logEvent(event)

    @JvmStatic
    fun logException(tag: String, tr: Throwable?) = Logger.logError(tag, tr)

    /**
     * The Context overloads of the error methods log under the fixed tag Analytics instead of a
     * caller's tag.
     */
    @JvmStatic
    fun logException(context: Context, tr: Throwable?) = Logger.logError("Analytics", tr)

    @JvmStatic
    fun logError(tag: String, tr: Throwable?) = Logger.logError(tag, tr)

    @JvmStatic
    fun logError(context: Context, tr: Throwable?) = Logger.logError("Analytics", tr)

    @JvmStatic
    fun reportError(tag: String, tr: Throwable?) = Logger.logError(tag, tr)

    @JvmStatic
    fun warn(tag: String, tr: Throwable?) = Logger.warn(tag, tr)

    // Logging switches: events (app.config.Defaults turns it on) and the ad adapters' debug log
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var ENABLE_LOG: Boolean = false

    // The splash interstitial's unit id last chosen (for the ad reports)
    @JvmStatic
    var splashFullId: String = ""
}

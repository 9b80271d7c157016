/*
 * Returns a new map on each call, so callers can add their own fields. pkg falls back to an empty
 * string when there is no application instance.
 */
package app.network

import java.util.HashMap
import open.chat.gpt.aichat.bot.free.app.AppApplication

object CommonParams {
    @JvmStatic
    fun buildCommonParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["pkg"] = AppApplication.instance?.packageName ?: ""
        params["version"] = "1"
        params["modetype"] = "1"
        return params
    }
}

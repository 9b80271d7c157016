package open.chat.gpt.aichat.bot.free.app

import ads.bridge.AdsPlugin
import org.json.JSONObject

/**
 * Tags an ad event with a category and a timestamp and forwards it to [AdsPlugin].
 */
object AdEventLogger : (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        // for Category
        jsonObject.put("ca", "cate_ad")
        // for Timestamp
        jsonObject.put("s", System.currentTimeMillis())
        val content = jsonObject.toString()
        AdsPlugin.sendToFlutter("0", content)
    }
}

package app.image

import android.content.Context
import locale.LocaleUtil
import locale.Language
import prefs.PrefsStore
import dev.rotech.decode.Decoder
import org.json.JSONArray

/**
 * Utility to get a role string by ID from the ec/role JSON files of the current app language.
 */
object RoleResolver {
    fun getRoleById(context: Context, id: Long): String {
        return runCatching {
            // Resolve currentLanguage from preferences if null
            if (LocaleUtil.currentLanguage == null) {
                runCatching {
                    val prefStr = PrefsStore.getInstance(context).getString("ps_lc", "")
                    if (prefStr.isNotEmpty()) {
                        LocaleUtil.currentLanguage = Language.valueOf(prefStr)
                    }
                }.onFailure { e -> e.printStackTrace() }
            }
            // Use current app language (defaults to EN if missing)
            val lang = LocaleUtil.currentLanguage ?: Language.EN
            // Map to JSON dir (es->es, en->en) and handle special case for es_MX
            val locale = LocaleUtil.toLocale(lang)
            val langCode = locale.language
            val countryCode = locale.country // e.g., "MX" for es_MX
            val dir = if (langCode == "es" && countryCode == "MX") "es_MX" else langCode

            val assets = context.assets
            val jsonStr = runCatching {
                // Only read through the native decoder when it is available
                if (Decoder.isLoaded) Decoder.getAllJsonNative(assets, "ec/role/$dir") else null
            }.onFailure { e -> e.printStackTrace() }.getOrNull()
            val arr = JSONArray(jsonStr)
            val obj = (0 until arr.length())
                .mapNotNull { arr.optJSONObject(it) }
                .firstOrNull { it.optJSONObject("role")?.optLong("id", 0L) == id }
            obj?.optJSONObject("role")?.optString("role") ?: "error"
        }.getOrDefault("error")
    }
}

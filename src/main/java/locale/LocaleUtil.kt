package locale

import android.content.Context
import prefs.PrefsStore
import java.util.Locale

// The locale the app shows its texts in.
object LocaleUtil {
    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]

    // The language the user picked ("es_MX" style), or the system's when none was picked.
    @JvmStatic
    fun getLanguage(context: Context): String =
        PrefsStore.getInstance(context).getString("ps_lc", "").ifEmpty { getLocale(context).language }

    // The language the user picked on the language screen, when there is one
    @JvmStatic
    var currentLanguage: Language? = null

    @JvmStatic
    fun toLocale(language: Language): Locale = language.locale

    @JvmStatic
    fun toLocale(language: String): Locale {
        val parts = language.split("_")
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(language)
    }
}

// Applies the picked language to the app's and the screen's resources
fun LocaleUtil.applyLanguage(context: android.content.Context) {
    val locale = toLocale(currentLanguage ?: return)
    Locale.setDefault(locale)
    for (res in listOf(context.resources, context.applicationContext.resources)) {
        val config = android.content.res.Configuration(res.configuration)
        config.setLocale(locale)
        @Suppress("DEPRECATION")
        res.updateConfiguration(config, res.displayMetrics)
    }
}

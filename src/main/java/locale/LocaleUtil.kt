package locale

import android.content.Context
import java.util.Locale

// The locale the app shows its texts in.
object LocaleUtil {
    @JvmStatic
    fun getLocale(context: Context): Locale = context.resources.configuration.locales[0]
}

/*
 * Link span that opens the policy page and styles its own text. A click builds an intent with the
 * policy URL plus a language query from the current locale, a text color, a contact email, the
 * title and a light-theme flag. Drawing underlines the text and uses another color in dark mode.
 */
package app.iap

import android.content.Intent
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import config.DrawableUtils
import dev.rotech.common.core.activity.PolicyActivity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import ec.TimeFormatter

class PolicyClickableSpan(private val activity: IapActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(activity, PolicyActivity::class.java)
        val url = DrawableUtils.policyUrl
        val locale = activity.getResources().getConfiguration().locale
        val language = locale.getLanguage()
        // The tag is "language_COUNTRY" when both are set, only the language when the country is
        // empty, and no query when the language is empty. For example, English in the US gives
        // "?lang=en_US".
        val suffix = if (!TextUtils.isEmpty(language)) {
            val country = locale.getCountry()
            val languageTag = if (!TextUtils.isEmpty(country)) "${language}_$country" else language
            "?lang=$languageTag"
        } else ""
        intent.putExtra("url", url + suffix)
        val color = ContextCompat.getColor(activity, R.color.color_black_main_0C0D0E)
        intent.putExtra("color", color)
        intent.putExtra("email", "feedback@support.example")
        val title = activity.getString(R.string.policy)
        intent.putExtra("title", title)
        intent.putExtra("dark", false)
        activity.startActivity(intent)
        TimeFormatter.getInstance().log("Consent: open Policy Activity")
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        if (activity.viewModel.isDarkMode()) {
            val color = activity.getColor(R.color.color_F575A5E)
            paint.setColor(color)
        }
        paint.isUnderlineText = true
    }
}

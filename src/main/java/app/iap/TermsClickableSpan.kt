/*
 * Link span that opens the terms-of-use page with its title and a dark text color. It draws the
 * link underlined and switches to another color in dark mode. Unlike the policy link, it passes no
 * URL, language or email.
 */
package app.iap

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity

class TermsClickableSpan(private val activity: IapActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(activity, TermsOfUseActivity::class.java)
        val title = activity.getString(R.string.use_terms)
        intent.putExtra("title", title)
        val color = activity.getColor(R.color.color_black_main_0C0D0E)
        intent.putExtra("color", color)
        activity.startActivity(intent)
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

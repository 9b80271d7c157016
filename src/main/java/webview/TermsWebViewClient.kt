package webview

import android.webkit.WebView
import android.webkit.WebViewClient
import android.view.View
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity

// Terms page client: once the page has loaded, hides the progress bar and hands the policy status to the page.
class TermsWebViewClient(private val activity: TermsOfUseActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.progressBar?.visibility = View.GONE
        TermsOfUseActivity.injectStyle(activity)
    }
}

package webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity

// Terms page chrome client: shows the load progress on the activity's progress bar.
class TermsChromeClient(private val activity: TermsOfUseActivity) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        activity.progressBar?.progress = newProgress
    }
}

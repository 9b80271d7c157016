/*
 * Shows a terms page in a WebView with JavaScript turned on, and passes an agree or disagree
 * status between the page and the app in both directions. onCreate styles the action bar from the
 * "color" extra and sets the title from the "title" extra. It then registers StatusBridge, applies
 * the system-bar controller, attaches the terms clients and loads the page. The page reports its
 * status through StatusBridge.getStatus, and injectStyle sends the stored PolicyStatus back as a
 * setStyle call. The lifecycle overrides pass pause and resume on to the WebView and tear it down
 * in onDestroy.
 */
package open.chat.gpt.aichat.bot.free.app.settings

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import np.NPFog
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import org.json.JSONObject
import util.PolicyStatus
import webview.TermsChromeClient
import webview.TermsWebViewClient

class TermsOfUseActivity : AppCompatActivity() {
    /**
     * Null until onCreate finds the view, and set back to null in onDestroy, so every later use
     * goes through a null check; it is public so that injectStyle can read it from outside.
     */
    @JvmField
    var webView: WebView? = null
    @JvmField
    var progressBar: ProgressBar? = null
    @JvmField
    var actionBar: ActionBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no support action bar, the !! throws; the catch only logs it, and the layout
        // below is still set.
        try {
            if (actionBar == null) actionBar = supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setBackgroundDrawable(
                ColorDrawable(
                    intent.getIntExtra(
                        "color",
                        Color.BLACK
                    )
                )
            )
            actionBar!!.show()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        setContentView(NPFog.d(2095169920))
        try {
            title = intent.getStringExtra("title")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        progressBar = findViewById<ProgressBar>(NPFog.d(2095367124))
        webView = findViewById<WebView>(NPFog.d(2095366641))
        // JavaScript must be on, both for the bridge calls and for the javascript: URL that
        // injectStyle loads.
        webView!!.settings.javaScriptEnabled = true
        val bridge = StatusBridge()
        // Page scripts see the bridge as a global object named getPrivacyPolicy and call its
        // getStatus method on it.
        webView?.addJavascriptInterface(bridge, "getPrivacyPolicy")
        val w: Window = window
        val v: View = w.decorView
        // WindowInsetsControllerCompat picks the system-bar controller implementation for the running API level
        val insetsControllerCompat = WindowInsetsControllerCompat(w, v)
        insetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars())
        insetsControllerCompat.systemBarsBehavior = 2
        webView?.webViewClient = TermsWebViewClient(this)
        webView?.webChromeClient = TermsChromeClient(this)
        webView?.loadUrl("https://app.example/terms.html?pkg=open.chat.gpt.aichat.bot.free.app")
    }

    override fun onDestroy() {
        try {
            // The views, tag, cache and history are cleared before destroy, and the field is then
            // nulled so that injectStyle skips a destroyed WebView.
            webView?.apply {
                removeAllViews()
                setTag(null)
                clearCache(true)
                clearHistory()
                destroy()
                webView = null
            }
        } catch (ignored: java.lang.Exception) {
            ignored.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's home item closes the activity; every other item goes to the default
            // handling.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    /**
     * Applies the same system-bar setup as onCreate again each time the window gains or loses
     * focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val w: Window = window
        val v: View = w.decorView
        val insetsControllerCompat = WindowInsetsControllerCompat(w, v)
        insetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars())
        insetsControllerCompat.systemBarsBehavior = 2
    }

    // Receives the status reported by the page's script
    inner class StatusBridge {
        /**
         * Called by page script on a WebView background thread, not the main thread, with a JSON
         * string such as {"status":"disagree"}; a malformed string or a missing "status" key
         * throws, and the catch only logs it.
         */
        @JavascriptInterface
        fun getStatus(statusJson: String) {
            try {
                val statusObj = JSONObject(statusJson)
                val status = statusObj.getString("status")
                if (status.equals("disagree")) {
                }
            } catch (ignored: Exception) {
                ignored.printStackTrace()
            }
        }
    }

    companion object {
        // Hands the current status to the page's setStyle script
        @JvmStatic
        fun injectStyle(activity: TermsOfUseActivity) {
            if (activity.webView != null) {
                try {
                    val jsonObject = JSONObject()
                    if (PolicyStatus.isDisagreed(activity)) {
                        jsonObject.put("status", "disagree")
                    } else {
                        jsonObject.put("status", "agree")
                    }
                    activity.webView?.loadUrl("javascript:setStyle($jsonObject)")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

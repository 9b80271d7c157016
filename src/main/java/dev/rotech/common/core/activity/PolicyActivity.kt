package dev.rotech.common.core.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

// The maker's policy page: the page at the "url" extra in a WebView, under the "title" extra, the bar in the "color" extra.
class PolicyActivity : AppCompatActivity() {
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        supportActionBar?.setBackgroundDrawable(ColorDrawable(intent.getIntExtra("color", Color.BLACK)))
        webView = WebView(this)
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView?.loadUrl(it) }
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}

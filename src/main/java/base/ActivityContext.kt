package base

import androidx.appcompat.app.AppCompatActivity

// The app's activity type as screens and helpers hand it around: an AppCompatActivity that knows whether it is in the foreground.
abstract class ActivityContext : AppCompatActivity() {
    var isForeground: Boolean = false

    val isInForeground: Boolean
        get() = isForeground

    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }
}

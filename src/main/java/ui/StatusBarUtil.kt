/*
 * Small screen helpers: density conversion from the display metrics, the system status-bar height
 * looked up by resource name, and an edge-to-edge transparent status bar.
 */
package ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.core.view.WindowCompat

// Screen measures: dp to px and the status bar.
object StatusBarUtil {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system dimen is missing, so the height falls back to 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun setTransparentStatusBar(activity: Activity) {
        // Content must draw behind the system bars for the transparent status-bar colour to show
        // it.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.TRANSPARENT
    }
}

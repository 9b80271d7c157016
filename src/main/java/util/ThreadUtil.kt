package util

import android.os.Handler
import android.os.Looper

// Runs work later on the main thread.
object ThreadUtil {
    @JvmStatic
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }
}

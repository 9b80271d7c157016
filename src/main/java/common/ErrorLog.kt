package common

import android.content.Context
import android.util.Log

/** Records what went wrong with a backend answer (RequestCallback: an answer that does not decrypt). */
object ErrorLog {
    @JvmStatic
    fun record(context: Context, message: String) {
        Log.e("ErrorLog", message)
    }
}

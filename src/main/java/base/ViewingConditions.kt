package base

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

// Base of the repositories: their coroutine scope.
abstract class ViewingConditions {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        // Only the application context is kept
        @JvmStatic
        fun checkContext(context: Context) {
            check(context === context.applicationContext || context.applicationContext == null)
        }
    }
}

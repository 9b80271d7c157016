/*
 * Reads the application out of an ApplicationModule for static callers.
 */
package appcontext

import android.app.Application

object ModuleUtils {
    @JvmStatic
    fun application(module: ApplicationModule): Application? = module.application
}

/*
 * Publishes the running application through a static instance on creation, then runs subclass
 * service setup before dependency setup, in that fixed order.
 */
package app

import android.app.Application
import modules.AppModule

abstract class BaseApplication : Application() {

    companion object {
        @JvmField
        var instance: BaseApplication? = null
    }

    abstract fun getModules(): List<AppModule>

    abstract fun initServices()

    abstract fun initDependencies()

    override fun onCreate() {
        super.onCreate()
        instance = this
        initServices()
        initDependencies()
    }

}

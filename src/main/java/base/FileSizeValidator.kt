/*
 * Application base that builds the dependency graph, injects the app, supplies view-model
 * factories from that graph and hands start-up to its subclasses.
 */
package base

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import app.BaseApplication
import app.di.ActivityComponentParent
import app.di.ActivityInjectionCallbacks
import app.di.AppComponent
import dagger.hilt.internal.GeneratedComponentManager
import appcontext.ApplicationModule
import locale.Language
import modules.AppModule
import modules.DatabaseModule
import open.chat.gpt.aichat.bot.free.app.AppApplication

// The application's base: builds the dependency graph, injects the application, then runs its start-up.
abstract class FileSizeValidator : BaseApplication(), ViewModelFactoryHost, GeneratedComponentManager<Any> {

    /**
     * This is set only in initDependencies. Reading it earlier, through generatedComponent or
     * viewModelFactory, throws.
     */
    lateinit var appComponent: AppComponent

    override fun generatedComponent(): Any = appComponent

    abstract fun getSupportedLanguages(): List<Language>

    abstract fun onAppCreate()

    abstract fun onAppInit()

    override fun getModules(): List<AppModule> = listOf(AppModule())

    /**
     * Each call builds a fresh subcomponent and ActivityComponentParent for the activity and wraps
     * delegate in their factory.
     */
    override fun viewModelFactory(activity: ComponentActivity, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory =
        ActivityComponentParent(appComponent, appComponent.createSubcomponent(), activity).getViewModelFactory().factoryFor(delegate)

    override fun initServices() {
        onAppInit()
    }

    override fun initDependencies() {
        // Only the first entry of getModules() goes into the graph.
        appComponent = AppComponent(ApplicationModule(this), DatabaseModule(), getModules()[0])
        // The cast only passes when the running application is an AppApplication.
        appComponent.injectMembers(this as AppApplication)
        registerActivityLifecycleCallbacks(ActivityInjectionCallbacks(appComponent))
        // onAppCreate runs last, after injection and after the lifecycle callbacks are registered.
        onAppCreate()
    }
}

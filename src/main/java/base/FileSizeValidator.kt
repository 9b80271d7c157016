package base

import app.BaseApplication
import app.di.AppComponent
import appcontext.ApplicationModule
import locale.Language
import modules.AppModule
import modules.DatabaseModule
import open.chat.gpt.aichat.bot.free.app.AppApplication

// The application's base: builds the dependency graph, injects the application, then runs its start-up.
abstract class FileSizeValidator : BaseApplication() {

    lateinit var appComponent: AppComponent

    abstract fun getSupportedLanguages(): List<Language>

    abstract fun onAppCreate()

    abstract fun onAppInit()

    override fun getModules(): List<AppModule> = listOf(AppModule())

    override fun initServices() {
        onAppInit()
    }

    override fun initDependencies() {
        appComponent = AppComponent(ApplicationModule(this), DatabaseModule(), getModules()[0])
        appComponent.injectMembers(this as AppApplication)
        onAppCreate()
    }
}

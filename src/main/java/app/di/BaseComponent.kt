package app.di

import config.AppConfig
import open.chat.gpt.aichat.bot.free.app.AppApplication

// The application-wide component of the dependency graph.
abstract class BaseComponent {
    abstract fun getConfig(): AppConfig

    abstract fun injectMembers(instance: AppApplication)

    abstract fun createSubcomponent(): ViewingConditions
}

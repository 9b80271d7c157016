/*
 * Builds view models by reflection. create takes the class's single constructor and fills each
 * parameter by its declared type, mostly from the application component's providers. A
 * SavedStateHandle comes from the creation extras instead. ViewModelFactory sends the view models
 * named in its keys here.
 */
package app.di

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import app.chat.ChatImageState
import app.chat.UsageState
import app.chat.UsageState2
import app.chat.document.GetFileInfoUseCase
import app.chat.document.HistoryFileInfoUseCase
import app.chat.document.MimeTypeClassifier
import app.chat.document.UriToLocalFileUseCase
import app.iap.repo.IapRepo
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import prefs.PrefsStore

// The view-model component: builds a view model with the graph's objects, each constructor parameter found by its type.
class ValidationOutcome(
    val applicationComponent: AppComponent,
    val activityComponent: ViewingConditions
) {
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // single() throws IllegalArgumentException when the class has no public constructor or
        // more than one, so every view model built here needs exactly one.
        val constructor = modelClass.constructors.single()
        // Parameters are matched by raw class only, so generic type arguments are ignored. Each
        // parameter makes its own provider get call.
        val arguments = constructor.parameterTypes.map { argument(it, extras) }.toTypedArray()
        // An exception thrown inside the constructor arrives wrapped in an
        // InvocationTargetException.
        return modelClass.cast(constructor.newInstance(*arguments))!!
    }

    /**
     * Any other type assignable to Context gets the application. A type the graph does not know
     * throws IllegalArgumentException with its name.
     */
    private fun argument(type: Class<*>, extras: CreationExtras): Any = with(applicationComponent) {
        when (type) {
            UsageState2::class.java -> settingsRepositoryProvider.get()
            UsageState::class.java -> cacheRepositoryProvider.get()
            PrefsStore::class.java -> sharePrefUtilProvider.get()
            ChatImageState::class.java -> remoteDataSourceProvider.get()
            IapRepo::class.java -> analyticsProvider.get()
            AppDatabase::class.java -> appDatabaseProvider.get()
            // This one is assembled on each request, with new use cases and two separate
            // MimeTypeClassifier instances.
            HistoryFileInfoUseCase::class.java -> HistoryFileInfoUseCase(GetFileInfoUseCase(contextProvider.get(),
                UriToLocalFileUseCase(contextProvider.get(), MimeTypeClassifier()), MimeTypeClassifier(), settingsRepositoryProvider.get()))
            // createSavedStateHandle needs the owner keys in the extras that ViewModelProvider
            // passes, and it throws when they are absent.
            SavedStateHandle::class.java -> extras.createSavedStateHandle()
            else -> if (Context::class.java.isAssignableFrom(type)) applicationModule.application
            else throw IllegalArgumentException("The graph has no ${type.name}")
        }
    }
}

/*
 * Builds the application's dependency graph by hand. Each provider field wraps a SwitchingProvider
 * with a fixed id in Dagger's DoubleCheck, so the first get() runs the matching when branch and
 * later calls return the cached instance. Branches pull their own dependencies through the
 * component's other provider fields, so asking for one object can build a chain of others. The
 * single Context and CommonParams providers are shared by most network-facing classes. The
 * application object receives its two state holders through injectMembers, and service builders
 * and a subcomponent are created from this component.
 */
package app.di

import android.content.Context
import app.upload2.AnalysisPullUseCase
import app.upload2.FileAnalysisUseCase
import app.upload2.UploadServerUseCase
import appcontext.ApplicationModule
import appcontext.ModuleUtils
import config.AppConfig
import fileupload.LoopFileUploadUseCase
import app.upload.UploadFileS3UseCase
import app.iap.repo.IapRepo
import app.image.api.GenImageApi
import app.image.api.ImageAnalysisApi
import app.image.api.ImageAnalysisPullApi
import app.image.api.TaskByIdApi
import javax.inject.Provider
import modules.AppModule
import modules.DatabaseModule
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import app.network.CommonParams
import prefs.PrefsStore
import remote.DeepSeekRepository
import remote.GetUploadS3UrlUseCase
import dagger.internal.DoubleCheck
import app.chat.ChatImageState
import app.chat.UsageState
import app.chat.UsageState2
import androidx.room.Room
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ServiceComponentManager
import unnamed.CheckInNotificationHelper
import unnamed.ServiceComponentImpl

class AppComponent(
    applicationModule: ApplicationModule,
    databaseModule: DatabaseModule,
    appModule: AppModule
) : BaseComponent(), ServiceComponentManager.ServiceComponentBuilderEntryPoint {
    val applicationModule: ApplicationModule = applicationModule

    val appModule: AppModule = appModule

    val databaseModule: DatabaseModule = databaseModule

    /**
     * Self-reference that SwitchingProvider and ViewingConditions receive, so both reach the same
     * provider fields and their cached instances.
     */
    val component: AppComponent = this

    /**
     * Id 1. Ids follow no declaration order, so the id inside SwitchingProvider, not the field's
     * position, decides which branch runs. A get() in a branch may name a field declared later
     * because branches run only on demand. A get() during construction could still reach an
     * uninitialized field.
     */
    val sharePrefUtilProvider: Provider<PrefsStore> = DoubleCheck.provider(
        SwitchingProvider(
            this, 1
        )
    )

    /**
     * Id 0. Its branch calls sharePrefUtilProvider, so UsageState2 and UsageState share one
     * PrefsStore.
     */
    val settingsRepositoryProvider: Provider<UsageState2> = DoubleCheck.provider(
        SwitchingProvider(
            this, 0
        )
    )

    val cacheRepositoryProvider: Provider<UsageState> = DoubleCheck.provider(
        SwitchingProvider(
            this, 2
        )
    )

    /**
     * Id 5, the application context. Most of ids 4 and 7 to 15, and id 19, take this same cached
     * Context.
     */
    val contextProvider: Provider<Context> = DoubleCheck.provider(
        SwitchingProvider(
            this, 5
        )
    )

    /**
     * Id 6. Every use case that takes common parameters gets this one cached value.
     */
    val commonParamsUseCaseProvider: Provider<CommonParams> = DoubleCheck.provider(
        SwitchingProvider(
            this, 6
        )
    )

    val getUploadS3UrlUseCaseProvider: Provider<GetUploadS3UrlUseCase> =
        DoubleCheck.provider(
            SwitchingProvider(
                this, 4
            )
        )

    val uploadS3ToServerUseCaseProvider: Provider<UploadServerUseCase> =
        DoubleCheck.provider(
            SwitchingProvider(
                this, 7
            )
        )

    val loopFileUploadUseCaseProvider: Provider<LoopFileUploadUseCase> =
        DoubleCheck.provider(
            SwitchingProvider(
                this, 8
            )
        )

    /**
     * Id 3. On first get() it resolves ids 4, 7 and 8, and through them ids 5 and 6, so one
     * request can resolve six providers.
     */
    val fileUploadWorkerProvider: Provider<UploadFileS3UseCase> = DoubleCheck.provider(
        SwitchingProvider(
            this, 3
        )
    )

    val generateMsgUseCaseProvider: Provider<ImageAnalysisApi> = DoubleCheck.provider(
        SwitchingProvider(
            this, 9
        )
    )

    val pullMsgStatusUseCaseProvider: Provider<ImageAnalysisPullApi> = DoubleCheck.provider(
        SwitchingProvider(
            this, 10
        )
    )

    val generateImageUseCaseProvider: Provider<GenImageApi> = DoubleCheck.provider(
        SwitchingProvider(
            this, 11
        )
    )

    val pullImageStatusUseCaseProvider: Provider<TaskByIdApi> = DoubleCheck.provider(
        SwitchingProvider(
            this, 12
        )
    )

    val deepSeekUseCaseProvider: Provider<DeepSeekRepository> = DoubleCheck.provider(
        SwitchingProvider(
            this, 13
        )
    )

    val analyzeFileUseCaseProvider: Provider<FileAnalysisUseCase> = DoubleCheck.provider(
        SwitchingProvider(
            this, 14
        )
    )

    val analyzeFilePullUseCaseProvider: Provider<AnalysisPullUseCase> = DoubleCheck.provider(
        SwitchingProvider(
            this, 15
        )
    )

    val remoteDataSourceProvider: Provider<ChatImageState> = DoubleCheck.provider(
        SwitchingProvider(
            this, 16
        )
    )

    val analyticsProvider: Provider<IapRepo> = DoubleCheck.provider(
        SwitchingProvider(
            this, 17
        )
    )

    val appDatabaseProvider: Provider<AppDatabase> = DoubleCheck.provider(
        SwitchingProvider(
            this, 18
        )
    )

    @JvmField
    val notificationHelperProvider: Provider<CheckInNotificationHelper> = DoubleCheck.provider(
        SwitchingProvider(
            this, 19
        )
    )

    /**
     * Each call returns a new builder tied to this component. Service components built from it
     * therefore share the singletons held here.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder = ServiceComponentImpl.Builder(this)

    /**
     * Not configurable here: every caller gets AppConfig.DEFAULT.
     */
    override fun getConfig(): AppConfig {
        return AppConfig.DEFAULT
    }

    /**
     * Both values come from DoubleCheck-cached providers, so injecting the same or another
     * instance again hands out the same objects. Note that userDataRepo receives the UsageState2
     * and appConfig receives the UsageState.
     */
    override fun injectMembers(instance: AppApplication) {
        instance.userDataRepo = settingsRepositoryProvider.get()
        instance.appConfig = cacheRepositoryProvider.get()
    }

    /**
     * Each call makes a new ViewingConditions bound to this component, while the singletons it
     * reaches stay shared.
     */
    override fun createSubcomponent(): ViewingConditions {
        return ViewingConditions(component)
    }

    // Creates the dependency selected by id; each id belongs to one provider field above.
    class SwitchingProvider<T>(
        val component: AppComponent,
        val id: Int
    ) : Provider<T> {
        /**
         * The unchecked `as T` casts rely on each field's declared type matching the object its id
         * builds. A mismatch would only surface as a ClassCastException where the caller uses the
         * value.
         */
        public override fun get(): T {
            when (id) {
                0 -> {
                    // Reads PrefsStore through provider id 1 rather than building its own, so
                    // preference state is shared with UsageState.
                    val instance = UsageState2(
                        component.applicationModule.application,
                        component.sharePrefUtilProvider.get()
                    )
                    return instance as T
                }

                1 -> {
                    // Obtained from PrefsStore's own getInstance rather than constructed. The
                    // DoubleCheck wrapper additionally caches whatever it returns.
                    val instance: PrefsStore = PrefsStore.getInstance(
                        component.applicationModule.application
                    )
                    return instance as T
                }

                2 -> {
                    val instance = UsageState(
                        component.applicationModule.application,
                        component.sharePrefUtilProvider.get()
                    )
                    return instance as T
                }

                3 -> {
                    // The three collaborators come from their own cached providers. A later direct
                    // request for any of them returns the same object this use case holds.
                    val instance = UploadFileS3UseCase(
                        component.getUploadS3UrlUseCaseProvider.get(),
                        component.uploadS3ToServerUseCaseProvider.get(),
                        component.loopFileUploadUseCaseProvider.get()
                    )
                    return instance as T
                }

                4 -> {
                    val instance = GetUploadS3UrlUseCase(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                5 -> {
                    // If ModuleUtils.application returns null, the !! throws a
                    // NullPointerException here and the DoubleCheck caches nothing.
                    val instance: Context = ModuleUtils.application(
                        component.applicationModule
                    )!!.applicationContext
                    return instance as T
                }

                6 -> {
                    // Returns the value named CommonParams itself; nothing is constructed, so
                    // every dependent shares it.
                    val instance = CommonParams
                    return instance as T
                }

                7 -> {
                    // Ids 7 to 15 all follow this shape: a new object built from the shared
                    // Context and CommonParams, then cached by its DoubleCheck.
                    val instance = UploadServerUseCase(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                8 -> {
                    val instance = LoopFileUploadUseCase(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                9 -> {
                    val instance = ImageAnalysisApi(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                10 -> {
                    val instance = ImageAnalysisPullApi(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                11 -> {
                    val instance = GenImageApi(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                12 -> {
                    val instance = TaskByIdApi(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                13 -> {
                    val instance = DeepSeekRepository(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                14 -> {
                    val instance = FileAnalysisUseCase(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                15 -> {
                    val instance = AnalysisPullUseCase(
                        component.contextProvider.get(),
                        component.commonParamsUseCaseProvider.get()
                    )
                    return instance as T
                }

                16 -> {
                    // Unlike the use cases, this takes the application object directly instead of
                    // the cached application context.
                    val instance = ChatImageState(
                        component.applicationModule.application
                    )
                    return instance as T
                }

                17 -> {
                    // Like id 1, this defers to the class's own getInstance instead of calling a
                    // constructor.
                    val instance: IapRepo = IapRepo.getInstance(
                        component.applicationModule.application
                    )
                    return instance as T
                }

                18 -> {
                    // Id 18 keeps its own double-checked lock around AppDatabase.INSTANCE. That
                    // static field can also be set elsewhere, and DoubleCheck only guards this
                    // provider.
                    val context = component.applicationModule.application
                    var database = AppDatabase.INSTANCE
                    if (database == null) {
                        // Lock on the companion object so concurrent builders are serialized.
                        // Re-reading INSTANCE inside the lock stops two threads that both saw null
                        // from each building a database.
                        synchronized(AppDatabase.Companion) {
                            database = AppDatabase.INSTANCE
                            if (database == null) {
                                // The Room database file is named "data_db". Changing the name
                                // would open a separate, empty database.
                                val builder = Room.databaseBuilder(
                                    context,
                                    AppDatabase::class.java,
                                    "data_db"
                                )
                                // Recreate the database instead of requiring migrations
                                builder.fallbackToDestructiveMigration()
                                database = builder.build() as AppDatabase
                                // Publishing the instance lets later callers that read
                                // AppDatabase.INSTANCE skip the lock and reuse this database.
                                AppDatabase.INSTANCE = database
                            }
                        }
                    }
                    // Either the existing or the newly built instance is returned, so at most one
                    // database object is created through this path.
                    return database as T
                }

                19 -> {
                    // Needs only the shared application context from id 5.
                    val instance = CheckInNotificationHelper(
                        component.contextProvider.get()
                    )
                    return instance as T
                }

                else -> throw AssertionError(
                    id
                )
            }
        }
    }
}

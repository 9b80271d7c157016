/*
 * Builds the object graph for one activity. Each provider field is tied to a numeric slot, and
 * InstanceProvider.get turns that slot into a concrete use case, delegate or guide. Those objects
 * are wired from their activity-level peers and from application-level providers on AppComponent.
 * The chat mode is read from the DelegateData on the launching intent (slot 12) and from its type
 * (slot 13). chatDelegate and chatGuide switch on that mode to pick the matching worker and
 * greeting for ChatActivity. The inject methods copy these instances, or the app-wide settings
 * repository, into activity fields, and the getters expose single bindings.
 */
package app.di

import android.app.Activity
import android.os.Build
import android.os.Parcelable
import javax.inject.Provider
import androidx.appcompat.app.AppCompatActivity
import base.ActivityContext
import compat.getDelegateData
import providers.DaggerProviderHelper
import app.chat.api.DeepSeekApi
import app.upload.PreUploadFileUseCase
import app.image.MediaPickerUseCase
import app.imageselect.ImagePickerLauncher
import app.imageselect.ImageSelectionUseCase
import app.imageselect.ImageValidationUseCase
import app.chat.document.GetFileInfoUseCase
import app.chat.document.MimeTypeClassifier
import app.chat.document.UriToLocalFileUseCase
import app.chat.document.FileSizeValidationUseCase
import app.chat.document.FileValidationUseCase
import app.chat.document.DocumentFileSelectionUseCase
import app.chat.document.HistoryFileInfoUseCase
import app.chat.document.ReUploadFileFromHistoryUseCase
import app.chat.attachment.ChatMode
import app.chat.attachment.ChatType
import app.chat.attachment.ChatDelegate
import app.chat.attachment.ChatGuide
import app.chat.attachment.ChatGreetings
import app.chat.attachment.DelegateData
import app.chat.attachment.DefaultChatDelegate
import app.chat.attachment.GreetingGuide
import app.chat.attachment.ProcessingGuide
import app.chat.attachment.WelcomeGuide
import app.chat.attachment.ImageGeneratorAssistantConfig
import app.chat.attachment.EmailAssistantConfig
import app.chat.attachment.PhotoDesignGreetings
import chat.delegate.ImageAnalysisDelegate
import chat.delegate.PhotoDesignDelegate
import chat.delegate.DeepSeekR1Delegate
import chat.delegate.DocumentToolsDelegateImpl
import chat.delegate.ImageGeneratorDelegateImpl
import chat.delegate.EmailAssistantDelegate
import open.chat.gpt.aichat.bot.free.app.debug.DebugUIActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.imagetool.ImageToolsActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.SplashActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

/**
 * Holds the application component, the ViewingConditions passed in, and the activity that
 * activity-bound bindings are built around, such as the picker, file lookup and the intent read
 * for slot 12.
 */
class ActivityComponentParent(
    val applicationComponent: AppComponent,
    val activityComponent: ViewingConditions,
    val activity: Activity
): ActivityComponent() {
    /**
     * Alias of this that newBuilder passes on to NativeAppGlobalApiSetup.
     */
    val self = this

    /**
     * The ids below match the branch numbers of InstanceProvider.get. A field's declared type must
     * match what its id's branch builds, because the casts there are unchecked and a mismatch only
     * fails where the value is used.
     */
    var mediaPickerProvider: Provider<MediaPickerUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 1)
    var openCameraProvider: Provider<ImagePickerLauncher>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 2)
    var fileSupportCheckProvider: Provider<MimeTypeClassifier>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 5)
    var uriToLocalFileProvider: Provider<UriToLocalFileUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 4)
    var fileInfoProvider: Provider<GetFileInfoUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 3)
    var imageValidationProvider: Provider<ImageValidationUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 6)
    var imagePickerProvider: Provider<ImageSelectionUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 0)
    var fileSizeValidationProvider: Provider<FileSizeValidationUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 9)
    var fileValidationProvider: Provider<FileValidationUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 8)
    var fileSelectionProvider: Provider<DocumentFileSelectionUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 7)
    /**
     * Slot 10, the no-argument DefaultChatDelegate that chatDelegate falls back to when no mode
     * matches.
     */
    var chatRepositoryProvider: Provider<DefaultChatDelegate>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 10)
    /**
     * Slot 12 yields null when the intent carries no DelegateData, so the provider is typed
     * nullable. It is requested with Any and then cast.
     */
    var chatSessionProvider: Provider<DelegateData?>
            = DaggerProviderHelper.scopedProvider<Any>(applicationComponent, this, 12) as Provider<DelegateData?>
    /**
     * Slot 13 is the type of slot 12's DelegateData, or null when there is none. Both chatDelegate
     * and chatGuide switch on it.
     */
    var genImageUseCaseProvider: Provider<ChatMode?>
            = DaggerProviderHelper.scopedProvider<Any>(applicationComponent, this, 13) as Provider<ChatMode?>
    var preUploadFileProvider: Provider<PreUploadFileUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 14)
    var messageToFileInfoProvider: Provider<HistoryFileInfoUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 16)
    var reUploadFileProvider: Provider<ReUploadFileFromHistoryUseCase>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 15)
    /**
     * Slot 11, the ImageAnalysisDelegate that chatDelegate picks when the mode is a ChatType.
     */
    var chatUseCaseProvider: Provider<ImageAnalysisDelegate>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 11)
    var imageGenLoopProvider: Provider<ImageGeneratorDelegateImpl>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 17)
    var deepSeekProvider: Provider<DeepSeekR1Delegate>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 18)
    var documentAnalysisProvider: Provider<DocumentToolsDelegateImpl>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 19)
    var imageGenerationProvider: Provider<PhotoDesignDelegate>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 20)
    var loopImageAnalysisProvider: Provider<EmailAssistantDelegate>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 21)
    var subscriptionProvider: Provider<EmailAssistantConfig>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 22)
    var premiumProvider: Provider<ImageGeneratorAssistantConfig>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 23)
    var fileUseCaseProvider: Provider<PhotoDesignGreetings>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 24)
    var uploadRepositoryProvider: Provider<WelcomeGuide>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 25)
    var promptProvider: Provider<ProcessingGuide>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 26)
    var settingsProvider: Provider<GreetingGuide>
            = DaggerProviderHelper.scopedProvider(applicationComponent, this, 27)

    /**
     * No-op overrides: this component injects nothing into helpers, base classes, fragments or
     * services.
     */
    override fun injectHelper(){

    }
    override fun injectBase(){

    }

    override fun injectFragment() {

    }


    override fun injectService() {

    }
    /**
     * Hands the application component, the ViewingConditions and this component to a new
     * NativeAppGlobalApiSetup on every call.
     */
    override fun newBuilder(): NativeAppGlobalApiSetup
            = NativeAppGlobalApiSetup(applicationComponent, activityComponent, self)

    /**
     * The strategy and the source are chosen from the same mode, so the delegate and greeting
     * ChatActivity receives always belong to one mode.
     */
    override fun injectChatActivity(activity: ChatActivity) {
        activity.imageSelectionUseCase = imagePickerProvider.get()
        activity.fileSelectionUseCase = fileSelectionProvider.get()
        activity.chatStrategy = chatDelegate()
        activity.chatSource = chatGuide()
    }

    // The tool of the chat's mode (its "kdd" DelegateData), from the graph's slots
    fun chatDelegate(): ChatDelegate = when (genImageUseCaseProvider.get()) {
        is ChatType -> chatUseCaseProvider.get()
        // The is ChatType test comes first, so any ChatType mode goes to slot 11 before the named
        // modes are compared. A non-null mode comes from a non-null DelegateData, which the !! in
        // slots 11 and 17 to 21 rely on. A null mode falls to else, whose DefaultChatDelegate
        // needs no DelegateData.
        ChatMode.ImageGenerator -> imageGenLoopProvider.get()
        ChatMode.DeepSeek -> deepSeekProvider.get()
        ChatMode.Document -> documentAnalysisProvider.get()
        ChatMode.PhotoDesign -> imageGenerationProvider.get()
        ChatMode.Email -> loopImageAnalysisProvider.get()
        else -> chatRepositoryProvider.get()
    }

    // The greeting and suggestions of the chat's mode
    fun chatGuide(): ChatGuide = when (val mode = genImageUseCaseProvider.get()) {
        is ChatType -> ChatGreetings(mode)
        // Pairs ImageGenerator with ImageGeneratorAssistantConfig (slot 23), while a ChatType mode
        // gets a new ChatGreetings built from the mode itself rather than from a provider.
        ChatMode.ImageGenerator -> premiumProvider.get()
        // DeepSeek is paired with GreetingGuide (slot 27) and Document with ProcessingGuide (slot
        // 26).
        ChatMode.DeepSeek -> settingsProvider.get()
        ChatMode.Document -> promptProvider.get()
        // PhotoDesign gets PhotoDesignGreetings (slot 24), Email gets EmailAssistantConfig (slot
        // 22), and any other or null mode gets WelcomeGuide (slot 25).
        ChatMode.PhotoDesign -> fileUseCaseProvider.get()
        ChatMode.Email -> subscriptionProvider.get()
        else -> uploadRepositoryProvider.get()
    }

    override fun injectGuideActivity(activity: GuideActivity) {
        // 使用 Application 级别的 UserDataRepo 实例
        activity.userDataRepo = applicationComponent.settingsRepositoryProvider.get()
    }

    override fun injectGuideAb1Activity(activity: GuideAb1Activity) {
        // 使用 Application 级别的 UserDataRepo 实例
        activity.userDataRepo = applicationComponent.settingsRepositoryProvider.get()
    }

    override fun injectGuideAb2Activity(activity: GuideAb2Activity) {
        // 使用 Application 级别的 UserDataRepo 实例
        activity.userDataRepo = applicationComponent.settingsRepositoryProvider.get()
    }

    /**
     * The debug screen receives the same app-level settings repository, assigned to its usageState
     * field.
     */
    override fun injectDebugUIActivity(activity: DebugUIActivity) {
        activity.usageState = applicationComponent.settingsRepositoryProvider.get()
    }

    /**
     * The purchase and splash screens also read the application-level settings repository, not an
     * activity-scoped one.
     */
    override fun injectIapActivity(activity: IapActivity) {
        activity.userDataRepo = applicationComponent.settingsRepositoryProvider.get()
    }

    override fun injectSplashActivity(activity: SplashActivity) {
        activity.userDataRepo = applicationComponent.settingsRepositoryProvider.get()
    }

    /**
     * The image tools screen needs only the slot 0 image selection use case.
     */
    override fun injectImageToolsActivity(activity: ImageToolsActivity) {
        activity.imageSelectionUseCase = imagePickerProvider.get()
    }

    /**
     * Exposes slot 10 directly, independent of the intent's mode.
     */
    override fun getChatRepository(): DefaultChatDelegate
            = chatRepositoryProvider.get()

    /**
     * Creates a new factory on each call. The view models are listed as plain strings, so moving
     * or renaming one of these classes leaves its entry stale. ValidationOutcome is given the
     * application and activity components.
     */
    override fun getViewModelFactory(): ViewModelFactory
            = ViewModelFactory(
        setOf(
        "open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.history.chats.ChatsHistoryViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.main.chats.ChatsViewModel",
        "open.chat.gpt.aichat.bot.free.app.debug.DebugUIViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.splash.GuideViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.history.HistoryViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.iap.IapViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.main.MainViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.history.robots.RobotsHistoryViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel",
        "open.chat.gpt.aichat.bot.free.app.settings.SettingViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.splash.SplashViewModel",
        "open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionViewModel"
    ), ValidationOutcome(applicationComponent, activityComponent))

    /**
     * Each getter below hands out one provider's instance. The return type, not the method name,
     * shows which binding it is; for example, getUploadUseCase yields the slot 11
     * ImageAnalysisDelegate.
     */
    override fun getUploadUseCase(): ImageAnalysisDelegate = chatUseCaseProvider.get()

    override fun getDeepSeekUseCase(): DeepSeekR1Delegate = deepSeekProvider.get()

    override fun getPremiumUseCase(): EmailAssistantConfig = subscriptionProvider.get()

    override fun getFileUseCase(): PhotoDesignGreetings = fileUseCaseProvider.get()

    override fun getDeepSeekRepository(): ProcessingGuide = promptProvider.get()

    override fun getSettingsUseCase(): GreetingGuide = settingsProvider.get()

    /**
     * Returns the slot 20 PhotoDesignDelegate.
     */
    override fun getMessageToFileInfoUseCase(): PhotoDesignDelegate = imageGenerationProvider.get()

    override fun getDocumentAnalysisUseCase(): DocumentToolsDelegateImpl = documentAnalysisProvider.get()

    /**
     * Returns the slot 23 ImageGeneratorAssistantConfig, and getPromptUseCase returns the slot 25
     * WelcomeGuide.
     */
    override fun getSubscriptionUseCase(): ImageGeneratorAssistantConfig = premiumProvider.get()

    override fun getPromptUseCase(): WelcomeGuide = uploadRepositoryProvider.get()

    override fun getFileInfoUseCase(): GetFileInfoUseCase = fileInfoProvider.get()

    override fun getImageGenUseCase(): ImageGeneratorDelegateImpl = imageGenLoopProvider.get()

    override fun getLoopImageAnalysisUseCase(): EmailAssistantDelegate = loopImageAnalysisProvider.get()

    // Creates the binding selected by id
    class InstanceProvider<T>(
        val applicationComponent: AppComponent,
        val component: ActivityComponentParent,
        val id: Int
    ): Provider<T> {
        // Every branch casts its concrete object to T. Because of type erasure that cast is
        // unchecked, so a wrong id for a field's type only surfaces as a ClassCastException later.
        @Suppress("UNCHECKED_CAST")
        override fun get(): T = when(id){
            // Slot 0 is built from slots 1, 2, 3 and 6, and each of those is requested from the
            // component at the moment this get runs.
            0 ->
                ImageSelectionUseCase(
                    component.mediaPickerProvider.get(),
                    component.openCameraProvider.get(),
                    component.fileInfoProvider.get(),
                    component.imageValidationProvider.get()
                ) as T

            // Casting to ActivityContext throws a ClassCastException if the hosting activity does
            // not implement it. Slot 2 likewise requires an AppCompatActivity.
            1 ->
                MediaPickerUseCase(component.activity as ActivityContext) as T

            2 ->
                ImagePickerLauncher(component.activity as AppCompatActivity) as T

            // Slot 3 depends on slots 4 and 5 and on the application-level settings repository.
            // Slot 4 in turn needs slot 5 again.
            3 ->
                GetFileInfoUseCase(
                    component.activity,
                    component.uriToLocalFileProvider.get(),
                    component.fileSupportCheckProvider.get(),
                    applicationComponent.settingsRepositoryProvider.get()
                ) as T

            4 ->
                UriToLocalFileUseCase(
                    component.activity,
                    component.fileSupportCheckProvider.get()
                ) as T

            // Slot 5 has no dependencies. Slots 3, 4 and 8 all draw on it.
            5 ->
                MimeTypeClassifier() as T

            6 ->
                ImageValidationUseCase(component.activity) as T

            // The activity is passed twice: once as a plain Activity, and once cast to
            // ActivityContext, which fails on any activity that is not one. The other inputs are
            // slots 3, 1 and 8.
            7 -> {
                DocumentFileSelectionUseCase(
                    component.activity,
                    component.activity as ActivityContext,
                    component.fileInfoProvider.get(),
                    component.mediaPickerProvider.get(),
                    component.fileValidationProvider.get()
                ) as T
            }

            // Slot 8 combines the type check of slot 5 with the size check of slot 9, which needs
            // only the activity.
            8 ->
                FileValidationUseCase(
                    component.fileSupportCheckProvider.get(),
                    component.fileSizeValidationProvider.get()
                ) as T

            9 ->
                FileSizeValidationUseCase(component.activity) as T

            // Takes no arguments, which is why it is the fallback usable without any DelegateData.
            10 -> DefaultChatDelegate() as T

            // The two !! throw a NullPointerException if the intent has no DelegateData or that
            // data has a null type. Its other inputs are slots 14 and 15 plus the app-level
            // message generate and status-pull use cases.
            11 -> ImageAnalysisDelegate(
                component.chatSessionProvider.get()!!,
                component.genImageUseCaseProvider.get()!!,
                component.preUploadFileProvider.get(),
                applicationComponent.generateMsgUseCaseProvider.get(),
                applicationComponent.pullMsgStatusUseCaseProvider.get(),
                component.reUploadFileProvider.get()
            ) as T

            12 -> {
                // Reads the extras of the intent that launched the hosting activity. If there are
                // no extras, the safe call yields null on both paths below.
                val intent = component.activity.intent
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    // On Android 13 (TIRAMISU) and up, the value comes through the getDelegateData
                    // extension on the extras Bundle.
                    intent.extras?.getDelegateData() as T
                } else {
                    // 低版本使用类型安全的方式处理
                    @Suppress("DEPRECATION")
                    val parcelable = intent.extras?.getParcelable<Parcelable>("kdd")
                    (if (parcelable is DelegateData) parcelable else null) as T
                }
            }

            // Null when slot 12 is null or its type is null. In either case chatDelegate and
            // chatGuide take their else branches.
            13 -> component.chatSessionProvider.get()?.type as T

            // Slot 14 wraps the application-level file upload worker. Slots 11, 15 and 19 share
            // it.
            14 -> PreUploadFileUseCase(
                applicationComponent.fileUploadWorkerProvider.get()
            ) as T

            // Slot 15 builds on slot 16, which itself uses slot 3, and on slot 14.
            15 -> ReUploadFileFromHistoryUseCase(
                component.messageToFileInfoProvider.get(),
                component.preUploadFileProvider.get()
            ) as T

            16 -> HistoryFileInfoUseCase(
                component.fileInfoProvider.get()
            ) as T

            // Slots 17 and 20 take the same application-level image generate and status-pull use
            // cases and differ only in the delegate class built. Both throw if slot 12 is null.
            17 -> ImageGeneratorDelegateImpl(
                component.chatSessionProvider.get()!!,
                applicationComponent.generateImageUseCaseProvider.get(),
                applicationComponent.pullImageStatusUseCaseProvider.get()
            ) as T

            // Slot 18 throws if slot 12 is null. Its only other input is the application-level
            // DeepSeek use case.
            18 -> DeepSeekR1Delegate(
                component.chatSessionProvider.get()!!,
                applicationComponent.deepSeekUseCaseProvider.get()
            ) as T

            // Slot 19 uses the app-level file analysis and analysis-pull use cases together with
            // slots 14 and 15. It throws if slot 12 is null.
            19 -> DocumentToolsDelegateImpl(
                component.chatSessionProvider.get()!!,
                applicationComponent.analyzeFileUseCaseProvider.get(),
                component.preUploadFileProvider.get(),
                applicationComponent.analyzeFilePullUseCaseProvider.get(),
                component.reUploadFileProvider.get()
            ) as T

            20 -> PhotoDesignDelegate(
                component.chatSessionProvider.get()!!,
                applicationComponent.generateImageUseCaseProvider.get(),
                applicationComponent.pullImageStatusUseCaseProvider.get()
            ) as T

            // Unlike the other delegates, slot 21 builds a new DeepSeekApi from the application
            // context every time this branch runs, instead of taking it from a provider.
            21 -> EmailAssistantDelegate(
                component.chatSessionProvider.get()!!,
                DeepSeekApi(component.applicationComponent.contextProvider.get())
            ) as T

            // Slots 22 to 27 are built with no arguments. Any id outside 0 to 27 reaches the else
            // branch and throws an AssertionError carrying that id.
            22 -> EmailAssistantConfig() as T
            23 -> ImageGeneratorAssistantConfig() as T
            24 -> PhotoDesignGreetings() as T
            25 -> WelcomeGuide() as T
            26 -> ProcessingGuide() as T
            27 -> GreetingGuide() as T

            else -> throw java.lang.AssertionError(id)
        }
    }

}

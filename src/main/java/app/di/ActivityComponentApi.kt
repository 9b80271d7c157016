/*
 * Declares the activity-level component as an abstract class with two groups of methods. One group
 * injects fields into each activity type the graph serves. The other hands out the chat's
 * delegates, configs and use cases. ActivityInjectionCallbacks makes the matching inject calls on
 * an ActivityComponentParent for each activity it sees created.
 */
package app.di

import app.chat.attachment.DefaultChatDelegate
import app.chat.attachment.EmailAssistantConfig
import app.chat.attachment.GreetingGuide
import app.chat.attachment.ImageGeneratorAssistantConfig
import app.chat.attachment.PhotoDesignGreetings
import app.chat.attachment.ProcessingGuide
import app.chat.attachment.WelcomeGuide
import app.chat.document.GetFileInfoUseCase
import chat.delegate.DeepSeekR1Delegate
import chat.delegate.DocumentToolsDelegateImpl
import chat.delegate.EmailAssistantDelegate
import chat.delegate.ImageAnalysisDelegate
import chat.delegate.ImageGeneratorDelegateImpl
import chat.delegate.PhotoDesignDelegate
import open.chat.gpt.aichat.bot.free.app.debug.DebugUIActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.imagetool.ImageToolsActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.SplashActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

// The component of one activity: injects the activities the graph serves and hands out the chat's tools.
abstract class ActivityComponent {
    /**
     * These four inject methods take no target instance, unlike the activity inject methods below.
     */
    abstract fun injectHelper()
    abstract fun injectBase()
    abstract fun injectFragment()
    abstract fun injectService()
    /**
     * Returns a NativeAppGlobalApiSetup, which holds the application component, a
     * ViewingConditions and an ActivityComponentParent.
     */
    abstract fun newBuilder(): NativeAppGlobalApiSetup
    /**
     * There is one inject method per activity type. An activity type without one here cannot be
     * injected through this component.
     */
    abstract fun injectChatActivity(activity: ChatActivity)
    abstract fun injectGuideActivity(activity: GuideActivity)
    abstract fun injectGuideAb1Activity(activity: GuideAb1Activity)
    abstract fun injectGuideAb2Activity(activity: GuideAb2Activity)
    abstract fun injectDebugUIActivity(activity: DebugUIActivity)
    abstract fun injectIapActivity(activity: IapActivity)
    abstract fun injectSplashActivity(activity: SplashActivity)
    abstract fun injectImageToolsActivity(activity: ImageToolsActivity)
    /**
     * From here on the getters hand out the chat's shared objects. A getter's name often differs
     * from the type it returns (getChatRepository returns a DefaultChatDelegate), so pick a getter
     * by its return type.
     */
    abstract fun getChatRepository(): DefaultChatDelegate
    abstract fun getViewModelFactory(): ViewModelFactory
    abstract fun getUploadUseCase(): ImageAnalysisDelegate
    abstract fun getDeepSeekUseCase(): DeepSeekR1Delegate
    abstract fun getPremiumUseCase(): EmailAssistantConfig
    abstract fun getFileUseCase(): PhotoDesignGreetings
    abstract fun getDeepSeekRepository(): ProcessingGuide
    abstract fun getSettingsUseCase(): GreetingGuide
    abstract fun getMessageToFileInfoUseCase(): PhotoDesignDelegate
    abstract fun getDocumentAnalysisUseCase(): DocumentToolsDelegateImpl
    abstract fun getSubscriptionUseCase(): ImageGeneratorAssistantConfig
    abstract fun getPromptUseCase(): WelcomeGuide
    abstract fun getFileInfoUseCase(): GetFileInfoUseCase
    abstract fun getImageGenUseCase(): ImageGeneratorDelegateImpl
    abstract fun getLoopImageAnalysisUseCase(): EmailAssistantDelegate
}

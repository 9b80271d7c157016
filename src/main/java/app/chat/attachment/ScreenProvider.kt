/*
 * Gives one instance each of six guide or assistant-config types. Rely on the declared types, not
 * the property names.
 */
package app.chat.attachment

internal interface ScreenProvider {
    val mainScreen: PhotoDesignGreetings
    val homeScreen: ProcessingGuide
    val historyScreen: ImageGeneratorAssistantConfig
    val guideScreen: GreetingGuide
    val settingsScreen: EmailAssistantConfig
    val dialogScreen: WelcomeGuide
}

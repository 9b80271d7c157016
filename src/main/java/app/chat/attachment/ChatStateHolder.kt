/*
 * One accessor for each concrete chat delegate, plus a DefaultChatDelegate fallback. Rely on the
 * declared types, not on the property names.
 */
package app.chat.attachment

import chat.delegate.DeepSeekR1Delegate
import chat.delegate.DocumentToolsDelegateImpl
import chat.delegate.EmailAssistantDelegate
import chat.delegate.ImageAnalysisDelegate
import chat.delegate.ImageGeneratorDelegateImpl
import chat.delegate.PhotoDesignDelegate

interface ChatStateHolder {
    val idleState: ImageGeneratorDelegateImpl
    val loadingState: EmailAssistantDelegate
    val successState: PhotoDesignDelegate
    val errorState: DocumentToolsDelegateImpl
    val emptyState: ImageAnalysisDelegate
    val placeholderState: DeepSeekR1Delegate
    val config: DefaultChatDelegate
}

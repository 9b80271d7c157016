/*
 * Suspending closure that enables or disables the delegate's switchButton and sets its alpha to
 * match: 1 when enabled, 0.3 when disabled.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import kotlinx.coroutines.CoroutineScope
import unnamed.ix4

/**
 * 更新添加试图按钮
 */
internal class ImageStyleConversionDelegateImplUpdateAddButtonStateClosure(
    private val enabled: Boolean,
    private val delegate: ImageStyleConversionDelegateImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ix4.g("", "")
        ix4.g("", "")
        delegate.switchButton?.isEnabled = enabled
        // The safe calls leave everything unchanged when switchButton is null.
        delegate.switchButton.run {
            if(enabled){
               this?.alpha = 1f
            }else{
                this?.alpha = 0.3f
            }
        }
    }
}

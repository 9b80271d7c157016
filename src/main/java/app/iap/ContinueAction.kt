/*
 * Callback that resets the view, sets the shared flag so the next subscription result is applied,
 * and re-registers billing listeners.
 */
package app.iap

import kotlin.jvm.internal.Ref
import open.chat.gpt.aichat.bot.free.app.page.iap.IapViewModel

class ContinueAction(
    private val view: IapViewContract,
    private val flagHolder: Ref.BooleanRef,
    private val model: IapViewModel
) : Function0<Unit> {
    override fun invoke() {
        view.reset()
        flagHolder.element = true
        model.registerListeners()
    }
}

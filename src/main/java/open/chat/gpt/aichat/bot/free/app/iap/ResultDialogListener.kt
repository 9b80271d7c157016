/*
 * Receives an observed value and casts it to Boolean; when it is true, it creates, prepares and
 * shows a ResultDialog on the activity. A null or non-Boolean value makes the cast throw.
 */
package open.chat.gpt.aichat.bot.free.app.iap

import dialogs.ResultDialog
import kotlin.jvm.internal.Lambda
import base.BaseDialog

class ResultDialogListener(val activity: IapActivity) : Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(value: Any?): Unit {
        val shouldShow: Boolean = value as Boolean
        if(shouldShow) {
            val dialog: BaseDialog = ResultDialog(activity)
            dialog.prepare()
            dialog.show()
        }
        return Unit
    }
}

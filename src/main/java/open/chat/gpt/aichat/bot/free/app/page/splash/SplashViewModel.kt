/*
 * Adds no behavior of its own: it forwards the application, IapRepo and UsageState2 to
 * BaseIapViewModel and exposes the ChatImageState repository.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.app.Application
import app.iap.BaseIapViewModel
import app.iap.repo.IapRepo
import app.chat.ChatImageState
import app.chat.UsageState2

class SplashViewModel(
    val app: Application,
    iapRepo: IapRepo,
    val presetQuestionRepo: ChatImageState,
    val userDataRepo: UsageState2
) : BaseIapViewModel(app, iapRepo, userDataRepo)

/*
 * A view model that passes its application, data source and usage state to BaseViewModel and keeps
 * a preset repository.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import android.app.Application
import c4.DataSource
import app.chat.UsageState2
import ig.PresetRepository
import vg.BaseViewModel

class SplashViewModel(
    private val context: Application,
    dataSource: DataSource,
    private val loader: PresetRepository,
    private val config: UsageState2
) : BaseViewModel(context, dataSource, config)

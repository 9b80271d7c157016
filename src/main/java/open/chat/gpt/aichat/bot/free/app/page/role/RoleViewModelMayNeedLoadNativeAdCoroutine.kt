/*
 * Coroutine body that begins a native ad load for the view model: it marks loading as in progress,
 * launches a timeout job on the IO dispatcher inside viewModelScope, and posts LoadNativeAd for
 * observers.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache
import role.callbacks.NativeAdTimeoutJob
import util.TimeFormatter

class RoleViewModelMayNeedLoadNativeAdCoroutine(
    private val viewModel: RoleViewModel):
 suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.isLoadingAd = true
        val context = viewModel.applicationContext
        TimeFormatter.format("IWgZdGpuE3Q_dgtfC2QedDBtDW87dA==", "NVZCJNfi")
        PrefsCache.getInstance(context)
        // give up waiting for the native ad after 6 seconds
        viewModel.viewModelScope.launch(Dispatchers.IO) { NativeAdTimeoutJob(6000L, viewModel).run() }
        // postValue lets this run off the main thread; observers get the value later on the main
        // thread, and only the last value posted before that delivery is seen.
        viewModel.nativeAdState.postValue(RoleViewModel.UiState.LoadNativeAd)
    }
}

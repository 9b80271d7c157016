/*
 * A view model holding tab items, preset question cards, an id list, eight zeroed counters and a
 * set of selected ids, with the free message count as live data. Construction reads that count
 * from the repository and asks RemoteConfig to load with the application. shouldShowAd compares
 * the stored count of preset-question changes with a remotely configured interval.
 */
package open.chat.gpt.aichat.bot.free.app.page.main.chats

import android.app.Application
import android.util.ArraySet
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import app.chat.ui.MutableEventLiveData
import entity.ImageCard
import entity.ImageItem
import app.chat.UsageState2
import app.chat.ChatImageState
import app.chat.UsageState
import app.chat.RemoteConfig
import prefs.PrefsStore
import util.Logger

class ChatsViewModel(
    application: Application,
    val chatRepository: UsageState2,
    state: UsageState,
    val presetRepository: ChatImageState,
    settings: PrefsStore
) : BaseViewModel(application, settings, chatRepository) {

    val tabItems: ArrayList<ImageItem> = ArrayList()
    val presetQuestions: ArrayList<ImageCard> = ArrayList()

    val idList: ArrayList<Int> = ArrayList()
    val counts: ArrayList<Int> = arrayListOf(0, 0, 0, 0, 0, 0, 0, 0)
    val selectedIds = ArraySet<Int>()
    val liveCounter: MutableLiveData<Int>

    val mutableCount = MutableEventLiveData<Int>()
    val countLive = mutableCount
    init {
        // This is seeded once with the repository's current count. The live data does not follow
        // later changes of that count by itself.
        liveCounter = MutableLiveData(chatRepository.getFreeMessageCount())

        chatRepository.getFreeMessageCount()
        RemoteConfig.getInstance().loadRemoteConfig(application)

    }

    fun shouldShowAd(): Boolean {
        val it = chatRepository.getPresetQuestionChangeTimes()

        val config = RemoteConfig.getInstance()
        // 远程配置无法解析时默认每 3 次展示一次
        val show_interval = try {
            config.presetQuestionChangeShowAdInterval.toLong()
        } catch (e: Exception) {
            3L
        }
        Logger.log("#chat_ad PresetQuestionChangeTimes=$it  getPresetQuestionChangeShowAdInterval=$show_interval")
        // If no change has been recorded, no ad is shown.
        if (chatRepository.getPresetQuestionChangeTimes() == 0L) return false
        val times = chatRepository.getPresetQuestionChangeTimes()
        val currentConfig = RemoteConfig.getInstance()
        val interval = try {
            currentConfig.presetQuestionChangeShowAdInterval.toLong()
        } catch (e: Exception) {
            3L
        }
        // Example with interval 3: times 3, 6 and 9 give true, and 4 gives false. An interval of
        // zero or below is never true, and the short-circuit skips the remainder operation, so
        // there is no division by zero.
        return interval > 0L && times % interval == 0L
    }
}

package open.chat.gpt.aichat.bot.free.app.chats

import android.app.Application
import android.util.ArraySet
import androidx.lifecycle.MutableLiveData
import base.BaseViewModel
import flow.MutableEventFlow
import model.PresetQuestionEntity
import model.TabItem
import app.chat.UsageState2
import repository.PresetRepository
import repository.RateState
import app.chat.RemoteConfig
import settings.AppSettings
import util.LogUtil

class ChatsViewModel(
    application: Application,
    val chatRepository: UsageState2,
    state: RateState,
    val presetRepository: PresetRepository,
    settings: AppSettings
) : BaseViewModel(application, settings, chatRepository) {

    val tabItems: ArrayList<TabItem> = ArrayList()
    val presetQuestions: ArrayList<PresetQuestionEntity> = ArrayList()

    val idList: ArrayList<Int> = ArrayList()
    val counts: ArrayList<Int> = arrayListOf(0, 0, 0, 0, 0, 0, 0, 0)
    val selectedIds = ArraySet<Int>()
    val liveCounter: MutableLiveData<Int>

    val mutableCount = MutableEventFlow<Int>()
    val countLive = mutableCount
    init {
        liveCounter = MutableLiveData(chatRepository.getCount())

        chatRepository.load()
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
        LogUtil.log("#chat_ad PresetQuestionChangeTimes=$it  getPresetQuestionChangeShowAdInterval=$show_interval")
        if (chatRepository.getPresetQuestionChangeTimes() == 0L) return false
        val times = chatRepository.getPresetQuestionChangeTimes()
        val currentConfig = RemoteConfig.getInstance()
        val interval = try {
            currentConfig.presetQuestionChangeShowAdInterval.toLong()
        } catch (e: Exception) {
            3L
        }
        return times % interval == 0L
    }
}

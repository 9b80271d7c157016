/*
 * Copies the repository's tab items, question cards and icon ids into lists once, at construction.
 * The activity reads these by index, so their order sets the tab order. It also provides the event
 * LiveData that the activity observes.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.suggestion

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.iap.BaseIapViewModel
import app.iap.repo.IapRepo
import app.chat.ui.MutableEventLiveData
import entity.ImageCard
import entity.ImageItem
import app.chat.ChatImageState
import app.chat.UsageState2

class SuggestionViewModel(
    application: Application,
    iapRepo: IapRepo,
    val presetQuestionRepo: ChatImageState,
    userDataRepo: UsageState2
) : BaseIapViewModel(application, iapRepo, userDataRepo) {

    /**
     * Starts from the free-message count at construction and is never updated in this class.
     */
    val vipStatusLive: MutableLiveData<Int> = MutableLiveData(userDataRepo.getFreeMessageCount())

    /**
     * One ImageItem per tab; its title is used for the tab label.
     */
    val presetQuestions = arrayListOf<ImageItem>()
    val presetQuestionList = arrayListOf<ImageCard>()
    val preQuestionIconList = arrayListOf<Int>()

    init {

        //当前弹出充值弹窗的次数
        userDataRepo.getNoFreeDialogShowCount()
        presetQuestions.addAll(presetQuestionRepo.imageItems)
        presetQuestionList.addAll(presetQuestionRepo.imageCards)
        preQuestionIconList.addAll(presetQuestionRepo.drawableIds)
    }

    private val _eventLiveData = MutableEventLiveData<Int>()
    val eventLiveData: MutableEventLiveData<Int> = _eventLiveData
}

package open.chat.gpt.aichat.bot.free.app.page.chat

import util.Logger

class ResultTypeCoroutine(
    private val resultType: Int?,
    private val activity: ChatActivity
) {

    fun invokeSuspend() {
        when(resultType) {
            4 -> {
                Logger.debug("#ChaActivity, viewModel.getResultType observe :: launchWhenResumed2")
                activity.onResultTypeHandled()
            }
            6 -> {
                Logger.debug("#ChaActivity, viewModel.getResultType observe :: launchWhenResumed1 chatAdapter?.itemCount=${activity.chatAdapter?.itemCount}")
                if(activity.chatAdapter?.itemCount == 1) {
                    activity.viewModel.quotaCount.i(4)
                } else {
                    activity.chatAdapter?.refreshNeighbors(activity.viewModel.lastIndex)
                }
                activity.onResultTypeHandled()
            }
        }
    }
}

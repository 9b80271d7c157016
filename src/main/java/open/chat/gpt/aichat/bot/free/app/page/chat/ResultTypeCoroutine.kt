/*
 * Acts on a result-type value for the activity. Types 4 and 6 both end with onResultTypeHandled,
 * and any other value, null included, does nothing.
 */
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
                // nothing to type: a lone item, or an answer a full bind has already shown (state 5)
                if(activity.chatAdapter?.itemCount == 1 || activity.chatAdapter?.getItem(activity.viewModel.lastIndex)?.state == 5) {
                    activity.viewModel.quotaCount.value = 4
                } else {
                    // A null adapter fails both checks and ends up here, where the safe call does
                    // nothing. onResultTypeHandled still runs afterwards.
                    activity.chatAdapter?.refreshNeighbors(activity.viewModel.lastIndex)
                }
                activity.onResultTypeHandled()
            }
        }
    }
}

/*
 * Runnable that looks up the preset image card whose combined id equals messageId. It sends that
 * card as a preset question only when the view model is not busy.
 */
package app.chat.handlers

import entity.ImageCard
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class MessageLookupTask(
    private val viewModel: ChatViewModel,
    private val messageId: Int
) : Runnable {
    override fun run() {
        val state = viewModel.presetQuestionRepo
        var imageCard: ImageCard? = null
        for (card in state.imageCards) {
            // Combined id example: categoryId 3 and questionId 12 give 3012. The first matching
            // card wins.
            val cardId = card.categoryId * 1000 + card.questionId
            if (cardId == messageId) {
                imageCard = card
                break
            }
        }
        if (imageCard != null && !viewModel.isBusy) {
            viewModel.sendPresetQuestion(imageCard)
        }
    }
}

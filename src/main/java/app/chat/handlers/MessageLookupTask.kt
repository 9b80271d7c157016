package app.chat.handlers

import image.ImageCard
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class MessageLookupTask(
    private val viewModel: ChatViewModel,
    private val messageId: Int
) : Runnable {
    override fun run() {
        val state = viewModel.imageCardHolder
        var imageCard: ImageCard? = null
        for (card in state.cards) {
            val cardId = card.group * 1000 + card.position
            if (cardId == messageId) {
                imageCard = card
                break
            }
        }
        if (imageCard != null && !viewModel.busy) {
            viewModel.showImageCard(imageCard)
        }
    }
}

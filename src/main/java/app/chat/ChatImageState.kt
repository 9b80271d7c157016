package app.chat

import android.content.Context
import image.ImageCard
import image.ImageItem
import open.chat.gpt.aichat.bot.free.app.R

class ChatImageState(val context: Context) {
    val imageItems = ArrayList<ImageItem>()
    val imageCards = ArrayList<ImageCard>()
    val drawableIds = ArrayList<Int>().apply {
        addAll(
            listOf(
                R.drawable.bg_card_1,
                R.drawable.bg_card_2,
                R.drawable.bg_card_3,
                R.drawable.bg_card_4,
                R.drawable.bg_card_5,
                R.drawable.bg_card_6,
                R.drawable.bg_card_7
            )
        )
    }
}

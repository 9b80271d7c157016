package app.message

import app.message.cache.MessageEntity
import app.message.cache.setFileUris

// The role chat's rows: a user question (type 1), the role's greeting (type 3) and the preset-questions tip row (type 4).
object MessageFactory {
    @JvmStatic
    fun buildQuestion(text: String, timestamp: Long, chatBeginTimestamp: Long, fileUris: List<String>): MessageEntity =
        MessageEntity(1, text, timestamp, 5, chatBeginTimestamp).apply {
            if (fileUris.isNotEmpty()) setFileUris(ArrayList(fileUris))
        }

    @JvmStatic
    fun createGreetingMessage(text: String, timestamp: Long, chatBeginTimestamp: Long): MessageEntity =
        MessageEntity(3, text, timestamp, 5, chatBeginTimestamp)

    @JvmStatic
    fun createTipMessage(timestamp: Long, chatBeginTimestamp: Long): MessageEntity =
        MessageEntity(4, "", timestamp, 5, chatBeginTimestamp)
}

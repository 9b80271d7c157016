package bc

import app.chat.attachment.FileInfo
import app.message.cache.MessageEntity
import app.message.cache.setFileUris

/** Builds the chat's user message (type 1, with its files) and the bot's waiting message (type 2, state 7). */
object MessageFactory {
    fun createUserMessage(text: String, timestamp: Long, sessionId: Long, files: List<FileInfo>) =
        MessageEntity(type = 1, text = text, timestamp = timestamp, chatBeginTimestamp = sessionId).apply {
            if (files.isNotEmpty()) setFileUris(ArrayList(files.map { it.fileUri }))
        }

    fun createWaitingMessage(sessionId: Long, timestamp: Long) =
        MessageEntity(type = 2, timestamp = timestamp, state = 7, chatBeginTimestamp = sessionId)
}

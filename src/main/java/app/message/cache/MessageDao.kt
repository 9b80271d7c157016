package app.message.cache

import flow.subscription.l_2

interface MessageDao {
    
    fun getMessagesByChat(chatId: Long): ArrayList<MessageEntity>
    
    fun getMessagesByPage(pageId: Long): ArrayList<MessageEntity>
    
    fun observeMessages(): l_2
    
    fun insert(message: MessageEntity): Long
    
    suspend fun insertMessages(messages: ArrayList<MessageEntity>)
    
    fun deleteMessagesByPage(pageId: Long)

    fun getMessageById(id: Long): MessageEntity?

    suspend fun loadMessageById(messageId: Long): MessageEntity?
}

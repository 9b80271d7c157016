/*
 * Declares the message store's calls: reads by chat, page or id, a Flow of all messages, single
 * and batch inserts, and delete by id. Each default method at the bottom adds no logic and passes
 * its argument unchanged to one abstract call, so an implementation supplies only the abstract
 * ones.
 */
package app.message.cache

import kotlinx.coroutines.flow.Flow

interface MessageDao {
    
    fun getMessagesByChat(chatId: Long): ArrayList<Long>
    
    fun getMessagesByPage(pageId: Long): ArrayList<MessageEntity>
    
    /**
     * Returns a Flow to collect, unlike the one-shot list and entity reads around it.
     */
    fun observeMessages(): Flow<List<MessageEntity>>
    
    fun insert(message: MessageEntity): Long
    
    /**
     * Suspends and returns nothing, unlike the single insert, which returns a Long.
     */
    suspend fun insertMessages(messages: ArrayList<MessageEntity>)
    
    fun deleteById(messageId: Long)

    fun getMessageById(id: Long): MessageEntity?

    suspend fun loadMessageById(messageId: Long): MessageEntity?

    // the names the callers use for the calls above
    fun insertOrUpdate(message: MessageEntity): Long = insert(message)
    fun getMessages(chatBeginTimestamp: Long): ArrayList<MessageEntity> = getMessagesByPage(chatBeginTimestamp)
    fun getRoleIds(rolePageId: Long): ArrayList<Long> = getMessagesByChat(rolePageId)
    fun findByTime(chatBeginTimestamp: Long): MessageEntity? = getMessageById(chatBeginTimestamp)
    fun observeAll(): Flow<List<MessageEntity>> = observeMessages()
    suspend fun getById(messageId: Long): MessageEntity? = loadMessageById(messageId)
}

/*
 * Room database with one message DAO; messageDao, chatDao and historyRoleDao all return
 * getMessageDao(), and INSTANCE is a volatile holder for a shared database.
 */
package open.chat.gpt.aichat.bot.free.app.data.db

import androidx.room.RoomDatabase
import app.message.cache.MessageDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun getMessageDao(): MessageDao

    // the names the callers use for the same DAO
    fun messageDao(): MessageDao = getMessageDao()
    fun chatDao(): MessageDao = getMessageDao()
    fun historyRoleDao(): MessageDao = getMessageDao()

    companion object {
        @Volatile
        var INSTANCE: AppDatabase? = null

    }
}

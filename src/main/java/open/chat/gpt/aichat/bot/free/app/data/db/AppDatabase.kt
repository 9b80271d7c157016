package open.chat.gpt.aichat.bot.free.app.data.db

import app.message.cache.MessageDao
import z1.s_2

abstract class AppDatabase : s_2() {
    abstract fun getMessageDao(): MessageDao

    companion object {
        @Volatile
        var INSTANCE: AppDatabase? = null

    }
}

package app.message.cache

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement

// Deletes one message by its id
class MessageDeleteStatement(database: RoomDatabase) : SharedSQLiteStatement(database) {
    override fun createQuery(): String = "DELETE FROM t_me WHERE id = ?"
}

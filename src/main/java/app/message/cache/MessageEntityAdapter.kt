/*
 * Gives Room the delete for a MessageEntity, which matches on its id alone; the other fields take
 * no part.
 */
package app.message.cache

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

// Deletes the stored row of a message entity
class MessageEntityAdapter(database: RoomDatabase) : EntityDeletionOrUpdateAdapter<MessageEntity>(database) {
    override fun createQuery(): String = "DELETE FROM `t_me` WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
        // Room's statement indexes start at 1, so index 1 is the single placeholder in the query.
        statement.bindLong(1, entity.id)
    }
}

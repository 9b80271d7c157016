/*
 * Gives Room the insert-or-replace statement for t_me and the binding of a MessageEntity's
 * fourteen fields to its columns.
 */
package app.message.cache

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement

// Inserts a message, or replaces the stored one with the same id (an id of 0 gets a new one)
class MessageInsertAdapter(database: RoomDatabase) : EntityInsertionAdapter<MessageEntity>(database) {
    /**
     * nullif(?, 0) is what turns an id of 0 into NULL before the insert.
     */
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `t_me` (`id`,`type`,`text`,`timestamp`,`state`,`linkedMessageId`,`chatBeginTimestamp`,`bl_1`,`bl_2`,`bl_3`,`bs_1`,`bs_2`,`bs_3`,`bs_4`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Bind indexes follow the column list in the query. bl_1 and bl_2 take chatType and
     * rolePageId, and bs_2 takes otherJSONS. Adding or moving a column means changing the query
     * and these indexes together.
     */
    override fun bind(statement: SupportSQLiteStatement, entity: MessageEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.type.toLong())
        statement.bindString(3, entity.text)
        statement.bindLong(4, entity.timestamp)
        statement.bindLong(5, entity.state.toLong())
        statement.bindLong(6, entity.linkedMessageId)
        statement.bindLong(7, entity.chatBeginTimestamp)
        statement.bindLong(8, entity.chatType)
        statement.bindLong(9, entity.rolePageId)
        statement.bindLong(10, entity.backupLong3)
        statement.bindString(11, entity.backupString1)
        statement.bindString(12, entity.otherJSONS)
        statement.bindString(13, entity.backupString3)
        statement.bindString(14, entity.backupString4)
    }
}

/*
 * Reads and writes rows of the t_me table. Each blocking query binds its arguments to a pooled
 * RoomSQLiteQuery, opens a cursor, copies columns into MessageEntity objects, and closes the
 * cursor and releases the statement in a finally block. Single inserts and deletes run inside an
 * explicit transaction. insertMessages, observeMessages and loadMessageById hand their work to
 * CoroutinesRoom helpers, passing query objects that receive this DAO. Blocking methods first call
 * assertNotSuspendingTransaction, so they must not run from a coroutine that holds a suspending
 * Room transaction.
 */
package app.message.cache

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import kotlinx.coroutines.flow.Flow
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase

class MessageDaoImpl(database: AppDatabase) :
    MessageDao {
    /**
     * Held as the base RoomDatabase type; every query, transaction and assertion below goes
     * through this reference.
     */
    val database: RoomDatabase = database

    /**
     * Used by insert to write one entity and obtain its generated row id.
     */
    val insertAdapter: MessageInsertAdapter = MessageInsertAdapter(database)

    init {
        // Created like the other adapters but not kept
        MessageEntityAdapter(database)
    }

    /**
     * Reusable pooled statement; deleteById acquires it, binds the id and must release it after
     * each use.
     */
    val deleteStatement: MessageDeleteStatement = MessageDeleteStatement(database)

    /**
     * Selects only the id column of rows whose bl_2 equals the argument, oldest timestamp first;
     * an unmatched value gives an empty list.
     */
    override fun getMessagesByChat(rolePageId: Long): ArrayList<Long> {
        val _statement =
            RoomSQLiteQuery.acquire("SELECT id FROM t_me WHERE bl_2 = ? ORDER BY timestamp", 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, rolePageId)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false, null)
        return try {
            // Sized from the cursor's row count, so the list does not grow during the loop.
            val _result = ArrayList<Long>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: Long
                // Index 0 is safe here because the SELECT names a single column.
                _item = _cursor.getLong(0)
                _result.add(_item)
            }
            _result
        } finally {
            // The cursor is closed before the statement is released back to Room's shared query
            // pool.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Loads every column of the rows sharing the given chatBeginTimestamp, oldest timestamp first.
     */
    override fun getMessagesByPage(chatBeginTimestamp: Long): ArrayList<MessageEntity> {
        val _statement =
            RoomSQLiteQuery.acquire("SELECT * FROM t_me WHERE chatBeginTimestamp = ? ORDER BY timestamp", 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, chatBeginTimestamp)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false, null)
        return try {
            // Indexes are resolved by name once, before the loop; a missing column throws instead
            // of reading a wrong slot.
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfType = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfText = getColumnIndexOrThrow(_cursor, "text")
            val _cursorIndexOfTimestamp = getColumnIndexOrThrow(_cursor, "timestamp")
            val _cursorIndexOfState = getColumnIndexOrThrow(_cursor, "state")
            val _cursorIndexOfLinkedMessageId =
                getColumnIndexOrThrow(_cursor, "linkedMessageId")
            val _cursorIndexOfChatBeginTimestamp =
                getColumnIndexOrThrow(_cursor, "chatBeginTimestamp")
            // Columns bl_1, bl_2 and bs_2 fill chatType, rolePageId and otherJSONS; getMessageById
            // uses the same mapping, so a column change must be made in both methods.
            val _cursorIndexOfChatType = getColumnIndexOrThrow(_cursor, "bl_1")
            val _cursorIndexOfRolePageId = getColumnIndexOrThrow(_cursor, "bl_2")
            val _cursorIndexOfBackupLong3 = getColumnIndexOrThrow(_cursor, "bl_3")
            val _cursorIndexOfBackupString1 = getColumnIndexOrThrow(_cursor, "bs_1")
            val _cursorIndexOfOtherJsons = getColumnIndexOrThrow(_cursor, "bs_2")
            val _cursorIndexOfBackupString3 = getColumnIndexOrThrow(_cursor, "bs_3")
            val _cursorIndexOfBackupString4 = getColumnIndexOrThrow(_cursor, "bs_4")
            val _result = ArrayList<MessageEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = MessageEntity()
                _item.messageId = _cursor.getLong(_cursorIndexOfId)
                _item.type = _cursor.getInt(_cursorIndexOfType)
                _item.text = _cursor.getString(_cursorIndexOfText)
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp)
                _item.state = _cursor.getInt(_cursorIndexOfState)
                _item.linkedMessageId = _cursor.getLong(_cursorIndexOfLinkedMessageId)
                _item.chatBeginTimestamp = _cursor.getLong(_cursorIndexOfChatBeginTimestamp)
                _item.chatType = _cursor.getLong(_cursorIndexOfChatType)
                _item.rolePageId = _cursor.getLong(_cursorIndexOfRolePageId)
                _item.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                _item.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
                _item.otherJSONS = _cursor.getString(_cursorIndexOfOtherJsons)
                _item.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                _item.backupString4 = _cursor.getString(_cursorIndexOfBackupString4)
                _result.add(_item)
            }
            _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Keeps rows whose bl_1 is below 1 or above 100 and whose timestamp equals the latest
     * timestamp of any chatBeginTimestamp group, newest first. The subquery is not correlated, so
     * rows are matched on the timestamp value alone. Example: group A has timestamps 10 and 20,
     * and group B has 15. The set is {20, 15}, so the rows at 20 and 15 are emitted in that order.
     */
    override fun observeMessages(): Flow<List<MessageEntity>> {
        val _statement =
            RoomSQLiteQuery.acquire("SELECT * FROM t_me WHERE (bl_1 < 1 or bl_1 > 100) AND  timestamp IN (SELECT max(message2.timestamp) FROM t_me message2 GROUP BY chatBeginTimestamp ) ORDER BY timestamp DESC", 0)
        // Room re-runs the query object whenever t_me is invalidated, so each change to that table
        // emits a new list; false means the read is not wrapped in a transaction.
        return CoroutinesRoom.createFlow(database, false, arrayOf(
            "t_me"
        )
            , MessageListQuery(this, _statement))
    }

    /**
     * Returns the id produced by insertAndReturnId. If that call throws, endTransaction runs
     * without setTransactionSuccessful, and the insert is rolled back.
     */
    override fun insert(message: MessageEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _result = insertAdapter.insertAndReturnId(message)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Passing true makes Room run the callable inside a transaction on its own dispatcher, so the
     * whole batch commits or fails together.
     */
    override suspend fun insertMessages(messages: ArrayList<MessageEntity>) =CoroutinesRoom.execute(database, true, MessageListCallable(this,messages))

    override fun deleteById(messageId: Long) {
        database.assertNotSuspendingTransaction()
        val _stmt = deleteStatement.acquire()
        var _argIndex = 1
        // The id goes to the statement's first placeholder; an id with no row deletes nothing and
        // raises no error.
        _stmt.bindLong(_argIndex, messageId)
        database.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // Released only after the transaction ends, so the pooled statement stays bound until
            // the write has committed or rolled back.
            deleteStatement.release(_stmt)
        }
    }

    /**
     * Matches on chatBeginTimestamp rather than on id. ORDER BY timestamp DESC LIMIT 1 returns the
     * newest row of that group.
     */
    override fun getMessageById(chatBeginTimestamp: Long): MessageEntity? {
        val _statement =
            RoomSQLiteQuery.acquire("SELECT * FROM t_me WHERE chatBeginTimestamp = ? ORDER BY timestamp DESC LIMIT 1", 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, chatBeginTimestamp)
        database.assertNotSuspendingTransaction()
        val _cursor = query(database, _statement, false, null)
        return try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfType = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfText = getColumnIndexOrThrow(_cursor, "text")
            val _cursorIndexOfTimestamp = getColumnIndexOrThrow(_cursor, "timestamp")
            val _cursorIndexOfState = getColumnIndexOrThrow(_cursor, "state")
            val _cursorIndexOfLinkedMessageId =
                getColumnIndexOrThrow(_cursor, "linkedMessageId")
            val _cursorIndexOfChatBeginTimestamp =
                getColumnIndexOrThrow(_cursor, "chatBeginTimestamp")
            val _cursorIndexOfChatType = getColumnIndexOrThrow(_cursor, "bl_1")
            val _cursorIndexOfRolePageId = getColumnIndexOrThrow(_cursor, "bl_2")
            val _cursorIndexOfBackupLong3 = getColumnIndexOrThrow(_cursor, "bl_3")
            val _cursorIndexOfBackupString1 = getColumnIndexOrThrow(_cursor, "bs_1")
            val _cursorIndexOfOtherJsons = getColumnIndexOrThrow(_cursor, "bs_2")
            val _cursorIndexOfBackupString3 = getColumnIndexOrThrow(_cursor, "bs_3")
            val _cursorIndexOfBackupString4 = getColumnIndexOrThrow(_cursor, "bs_4")
            var _result: MessageEntity? = null
            // moveToFirst is false on an empty cursor, leaving the result null.
            if (_cursor.moveToFirst()) {
                _result = MessageEntity()
                _result.messageId = _cursor.getLong(_cursorIndexOfId)
                _result.type = _cursor.getInt(_cursorIndexOfType)
                _result.text = _cursor.getString(_cursorIndexOfText)
                _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp)
                _result.state = _cursor.getInt(_cursorIndexOfState)
                _result.linkedMessageId = _cursor.getLong(_cursorIndexOfLinkedMessageId)
                _result.chatBeginTimestamp = _cursor.getLong(_cursorIndexOfChatBeginTimestamp)
                _result.chatType = _cursor.getLong(_cursorIndexOfChatType)
                _result.rolePageId = _cursor.getLong(_cursorIndexOfRolePageId)
                _result.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                _result.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
                _result.otherJSONS = _cursor.getString(_cursorIndexOfOtherJsons)
                _result.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                _result.backupString4 = _cursor.getString(_cursorIndexOfBackupString4)
            }
            _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Suspending lookup on the id column, run through the SingleMessageQuery object.
     */
    override suspend fun loadMessageById(id: Long): MessageEntity? {
        val _statement = RoomSQLiteQuery.acquire("SELECT * FROM t_me Where id = ?", 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id)
        // Room can use this signal to cancel the running SQLite query when the calling coroutine
        // is cancelled.
        val _cancellationSignal: CancellationSignal? =
            CancellationSignal()
        return CoroutinesRoom.execute(database, false, _cancellationSignal, SingleMessageQuery(this,
            _statement
        ))
    }
}

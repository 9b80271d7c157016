/*
 * Runs a prepared Room query against the DAO's database and turns every returned row into a
 * MessageEntity, keeping cursor order. Column indexes are looked up once per call, and then each
 * row is read by index. The cursor is closed in finally even if a read throws. call does not
 * release the statement, so the same instance can be run again.
 */
package app.message.cache

import java.util.concurrent.Callable
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

class MessageListQuery(
    val dao: MessageDaoImpl,
    val `_statement`: RoomSQLiteQuery,
) : Callable<ArrayList<MessageEntity>> {
  @Suppress("LocalVariableName")
  public override fun call(): ArrayList<MessageEntity> {
    // false asks Room not to copy the cursor into memory, and null passes no cancellation signal.
    val _cursor = query(dao.database, 
        `_statement`, false, null)
    try {
      // Each lookup throws if the column is absent from the result, so a renamed column fails here
      // before any row is read.
      val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfType = getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfText = getColumnIndexOrThrow(_cursor, "text")
      val _cursorIndexOfTimestamp = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfState = getColumnIndexOrThrow(_cursor, "state")
      val _cursorIndexOfLinkedMessageId = getColumnIndexOrThrow(_cursor, "linkedMessageId")
      val _cursorIndexOfChatBeginTimestamp = getColumnIndexOrThrow(_cursor, "chatBeginTimestamp")
      // Entity fields come from generic column names: chatType from bl_1, rolePageId from bl_2 and
      // otherJSONS from bs_2. A change to this mapping has to be mirrored in SingleMessageQuery.
      val _cursorIndexOfChatType = getColumnIndexOrThrow(_cursor, "bl_1")
      val _cursorIndexOfPageId = getColumnIndexOrThrow(_cursor, "bl_2")
      val _cursorIndexOfBackupLong3 = getColumnIndexOrThrow(_cursor, "bl_3")
      val _cursorIndexOfBackupString1 = getColumnIndexOrThrow(_cursor, "bs_1")
      val _cursorIndexOfBackupString2 = getColumnIndexOrThrow(_cursor, "bs_2")
      val _cursorIndexOfBackupString3 = getColumnIndexOrThrow(_cursor, "bs_3")
      val _cursorIndexOfBackupString4 = getColumnIndexOrThrow(_cursor, "bs_4")
      // Presized to the row count; a result with no rows returns an empty list, not null.
      val _result: ArrayList<MessageEntity> = ArrayList<MessageEntity>(_cursor.getCount())
      while (_cursor.moveToNext()) {
        val _tmpType: Int
        _tmpType = _cursor.getInt(_cursorIndexOfType)
        val _tmpText: String
        _tmpText = _cursor.getString(_cursorIndexOfText)
        val _tmpTimestamp: Long
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
        val _tmpState: Int
        _tmpState = _cursor.getInt(_cursorIndexOfState)
        val _tmpChatBeginTimestamp: Long
        _tmpChatBeginTimestamp = _cursor.getLong(_cursorIndexOfChatBeginTimestamp)
        val _item: MessageEntity
        // The constructor takes type, text, timestamp, state and chatBeginTimestamp in that order.
        // The remaining fields are assigned below, and needFold keeps its default false.
        _item = MessageEntity(_tmpType,_tmpText,_tmpTimestamp,_tmpState,_tmpChatBeginTimestamp)
        _item.id = _cursor.getLong(_cursorIndexOfId)
        _item.linkedMessageId = _cursor.getLong(_cursorIndexOfLinkedMessageId)
        _item.chatType = _cursor.getLong(_cursorIndexOfChatType)
        _item.rolePageId = _cursor.getLong(_cursorIndexOfPageId)
        _item.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
        _item.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
        _item.otherJSONS = _cursor.getString(_cursorIndexOfBackupString2)
        _item.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
        _item.backupString4 = _cursor.getString(_cursorIndexOfBackupString4)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
    }
  }

  // the statement outlives each call, so it is released only when this query is collected
  fun finalize() {
    `_statement`.release()
  }
}

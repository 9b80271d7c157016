/*
 * Runs a prepared Room query and maps at most one row to a MessageEntity, returning null when the
 * result is empty. Its column-to-field mapping matches MessageListQuery field for field. Unlike
 * that class, it releases the statement in finally right after closing the cursor. That makes each
 * instance good for a single call.
 */
package app.message.cache

import java.util.concurrent.Callable
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

class SingleMessageQuery(
    val dao: MessageDaoImpl,
    val _statement: RoomSQLiteQuery,
) : Callable<MessageEntity?> {
  @Suppress("LocalVariableName")
  public override fun call(): MessageEntity? {
    val _cursor = query(dao.database, 
        _statement, false, null)
    try {
      // Indexes are resolved before moveToFirst, so a missing column throws even when no row
      // matches.
      val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
      val _cursorIndexOfType = getColumnIndexOrThrow(_cursor, "type")
      val _cursorIndexOfText = getColumnIndexOrThrow(_cursor, "text")
      val _cursorIndexOfTimestamp = getColumnIndexOrThrow(_cursor, "timestamp")
      val _cursorIndexOfState = getColumnIndexOrThrow(_cursor, "state")
      val _cursorIndexOfLinkedMessageId = getColumnIndexOrThrow(_cursor, "linkedMessageId")
      val _cursorIndexOfChatBeginTimestamp = getColumnIndexOrThrow(_cursor, "chatBeginTimestamp")
      // bl_1, bl_2 and bs_2 feed chatType, rolePageId and otherJSONS, the same as in the list
      // query.
      val _cursorIndexOfChatType = getColumnIndexOrThrow(_cursor, "bl_1")
      val _cursorIndexOfPageId = getColumnIndexOrThrow(_cursor, "bl_2")
      val _cursorIndexOfBackupLong3 = getColumnIndexOrThrow(_cursor, "bl_3")
      val _cursorIndexOfBackupString1 = getColumnIndexOrThrow(_cursor, "bs_1")
      val _cursorIndexOfBackupString2 = getColumnIndexOrThrow(_cursor, "bs_2")
      val _cursorIndexOfBackupString3 = getColumnIndexOrThrow(_cursor, "bs_3")
      val _cursorIndexOfBackupString4 = getColumnIndexOrThrow(_cursor, "bs_4")
      val _result: MessageEntity?
      if (_cursor.moveToFirst()) {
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
        _result = MessageEntity(_tmpType,_tmpText,_tmpTimestamp,_tmpState,_tmpChatBeginTimestamp)
        _result.id = _cursor.getLong(_cursorIndexOfId)
        _result.linkedMessageId = _cursor.getLong(_cursorIndexOfLinkedMessageId)
        _result.chatType = _cursor.getLong(_cursorIndexOfChatType)
        _result.rolePageId = _cursor.getLong(_cursorIndexOfPageId)
        _result.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
        _result.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
        _result.otherJSONS = _cursor.getString(_cursorIndexOfBackupString2)
        _result.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
        _result.backupString4 = _cursor.getString(_cursorIndexOfBackupString4)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      // Runs after close inside finally, so the statement is released whether mapping succeeds or
      // throws.
      _statement.release()
    }
  }
}

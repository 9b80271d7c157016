/*
 * Room implementation of AppDatabase for schema version 1 with a single table, t_me.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and checks that table and
 * forwards create, open and destructive-migration events to any registered callbacks. The identity
 * hash written into room_master_table is the same one passed to the helper. The invalidation
 * tracker watches only t_me, clearAllTables empties it, and getMessageDao lazily builds one
 * MessageDaoImpl that every caller shares.
 */
package open.chat.gpt.aichat.bot.free.app.data.db

import android.content.Context
import app.message.cache.MessageDao
import app.message.cache.MessageDaoImpl
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

public class AppDatabase_Impl : AppDatabase() {
    @Volatile
    var _messageDao: MessageDaoImpl? = null

    override fun createOpenHelper(configuration: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // 1 is the schema version; the helper compares it with the version stored in the file to
        // choose between creating, migrating or the configured fallback.
        val openHelper = RoomOpenHelper(configuration, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // These columns must match the expected TableInfo in onValidateSchema exactly;
                // changing one side only makes validation fail when the database opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS `t_me` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `state` INTEGER NOT NULL, `linkedMessageId` INTEGER NOT NULL, `chatBeginTimestamp` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bs_1` TEXT NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The hash stored here must equal the first hash passed to RoomOpenHelper below,
                // or Room treats the file as a different schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '194676ab5fc576a3d1f67cca6649f036')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `t_me`")
                // mCallbacks is null when no callbacks were added to the builder, hence the check
                // before each loop.
                val callbacks = this@AppDatabase_Impl.mCallbacks
                if (callbacks != null) {
                    for (index in callbacks.indices) {
                        callbacks[index].onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                val callbacks = this@AppDatabase_Impl.mCallbacks
                if (callbacks != null) {
                    for (index in callbacks.indices) {
                        callbacks[index].onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The database is stored and the invalidation tracker set up before callbacks run,
                // so callbacks see a ready database.
                this@AppDatabase_Impl.mDatabase = db
                internalInitInvalidationTracker(db)
                val callbacks = this@AppDatabase_Impl.mCallbacks
                if (callbacks != null) {
                    for (index in callbacks.indices) {
                        callbacks[index].onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // Room's FTS sync triggers are removed before a migration; t_me is not an FTS
                // table.
                dropFtsSyncTriggers(db)
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            // Builds the expected TableInfo, reads the real one from the file and compares them; a
            // mismatch returns false with an Expected/Found message and the open fails.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsT: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(14)
                // Primary key position 1 marks id as the key; every other column has 0, so it is
                // not part of the key, and all 14 are NOT NULL.
                _columnsT.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("state", TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("linkedMessageId", TableInfo.Column("linkedMessageId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("chatBeginTimestamp", TableInfo.Column("chatBeginTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bl_1", TableInfo.Column("bl_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bl_2", TableInfo.Column("bl_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bl_3", TableInfo.Column("bl_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bs_1", TableInfo.Column("bs_1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bs_2", TableInfo.Column("bs_2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bs_3", TableInfo.Column("bs_3", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsT.put("bs_4", TableInfo.Column("bs_4", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // With no foreign keys or indices expected, the existing table must have none
                // either for the two TableInfo objects to be equal.
                val _foreignKeysT = HashSet<TableInfo.ForeignKey>(0)
                val _indicesT = HashSet<TableInfo.Index>(0)
                val _infoT: TableInfo = TableInfo("t_me", _columnsT, _foreignKeysT, _indicesT)
                val _existingT: TableInfo = TableInfo.read(db, "t_me")
                if (!_infoT.equals(_existingT)) {
                    return RoomOpenHelper.ValidationResult(false, "t_me(open.chat.gpt.aichat.bot.free.app.data.db.MessageEntity).\n"
                            + " Expected:\n" + _infoT + "\n" + " Found:\n" + _existingT)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "194676ab5fc576a3d1f67cca6649f036", "ec46e6e21bd5157f3fb07d260244adf8")
        val context: Context = configuration.context
        // The false means the file is not put in the no-backup directory; configuration.name
        // becomes the database file name.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration(context, configuration.name, openHelper, false)
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // No shadow tables or views, so only writes to t_me are reported to observers.
        val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_me")
    }

    /**
     * No auto-migrations are declared, so version changes depend on migrations or fallback set on
     * the builder.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = Arrays.asList()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet<Class<out AutoMigrationSpec>>()
    }

    override fun getRequiredTypeConverters(): MutableMap<Class<*>, MutableList<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, MutableList<Class<*>>> = HashMap<Class<*>, MutableList<Class<*>>>()
        // MessageDao needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(MessageDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun clearAllTables() {
        // Room throws here on the main thread unless main-thread queries were allowed on the
        // builder.
        assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            // endTransaction runs in finally even when the delete throws; VACUUM runs only when no
            // outer transaction is open, because SQLite cannot vacuum inside one.
            beginTransaction()
            _db.execSQL("DELETE FROM `t_me`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // The cursor is closed at once; only the checkpoint's side effect, flushing the WAL
            // into the main file, is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    public override fun getMessageDao(): MessageDao {
        // Double-checked locking: a fast read of the volatile field, then a second check under the
        // lock so two threads racing on a null field still create only one MessageDaoImpl.
        if (_messageDao != null) {
            return _messageDao!!
        } else {
            synchronized(this) {
                if(_messageDao == null) {
                    _messageDao = MessageDaoImpl(this)
                }
                return _messageDao!!
            }
        }
    }
}

package open.chat.gpt.aichat.bot.free.app.data.db

import android.content.Context
import app.message.cache.MessageDao
import app.message.cache.MessageDaoImpl
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import z1.f_2
import z1.l_2
import z1.t_2

public class AppDatabase_Impl : AppDatabase() {
    @Volatile
    var _messageDao: MessageDaoImpl? = null

    override fun f(configuration: f_2): d2.c_2 {
        val openHelper = t_2(configuration, object : t_2.a_2(1) {
            override fun a(db: e2.c_2) {
                db.C("CREATE TABLE IF NOT EXISTS `t_me` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `state` INTEGER NOT NULL, `linkedMessageId` INTEGER NOT NULL, `chatBeginTimestamp` INTEGER NOT NULL, `bl_1` INTEGER NOT NULL, `bl_2` INTEGER NOT NULL, `bl_3` INTEGER NOT NULL, `bs_1` TEXT NOT NULL, `bs_2` TEXT NOT NULL, `bs_3` TEXT NOT NULL, `bs_4` TEXT NOT NULL)")
                db.C("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.C("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '194676ab5fc576a3d1f67cca6649f036')")
            }

            override fun b(db: e2.c_2) {
                db.C("DROP TABLE IF EXISTS `t_me`")
                val callbacks = this@AppDatabase_Impl.g
                if (callbacks != null) {
                    for (index in callbacks.indices) {
                        this@AppDatabase_Impl.g[index].javaClass
                    }
                }
            }

            override fun c(db: e2.c_2) {
                val callbacks = this@AppDatabase_Impl.g
                if (callbacks != null) {
                    for (index in callbacks.indices) {
                        this@AppDatabase_Impl.g[index].javaClass
                    }
                }
            }

            override fun d(db: e2.c_2) {
                this@AppDatabase_Impl.a = db
                m(db)
                val callbacks = this@AppDatabase_Impl.g
                if (callbacks != null) {
                    for (index in callbacks.indices) {
                        this@AppDatabase_Impl.g[index].a(db)
                    }
                }
            }

            override fun f(db: e2.c_2) {
                bc.a_2.m(db)
            }

            override fun e() {
            }

            override fun g(db: e2.c_2): t_2.b_2 {
                val _columnsT: HashMap<String, b2.a_2.a_3> = HashMap<String, b2.a_2.a_3>(14)
                _columnsT.put("id", b2.a_2.a_3(1, "id", "INTEGER", null, true, 1))
                _columnsT.put("type", b2.a_2.a_3(0, "type", "INTEGER", null, true, 1))
                _columnsT.put("text", b2.a_2.a_3(0, "text", "TEXT", null, true, 1))
                _columnsT.put("timestamp", b2.a_2.a_3(0, "timestamp", "INTEGER", null, true, 1))
                _columnsT.put("state", b2.a_2.a_3(0, "state", "INTEGER", null, true, 1))
                _columnsT.put("linkedMessageId", b2.a_2.a_3(0, "linkedMessageId", "INTEGER", null, true, 1))
                _columnsT.put("chatBeginTimestamp", b2.a_2.a_3(0, "chatBeginTimestamp", "INTEGER", null, true, 1))
                _columnsT.put("bl_1", b2.a_2.a_3(0, "bl_1", "INTEGER", null, true, 1))
                _columnsT.put("bl_2", b2.a_2.a_3(0, "bl_2", "INTEGER", null, true, 1))
                _columnsT.put("bl_3", b2.a_2.a_3(0, "bl_3", "INTEGER", null, true, 1))
                _columnsT.put("bs_1", b2.a_2.a_3(0, "bs_1", "TEXT", null, true, 1))
                _columnsT.put("bs_2", b2.a_2.a_3(0, "bs_2", "TEXT", null, true, 1))
                _columnsT.put("bs_3", b2.a_2.a_3(0, "bs_3", "TEXT", null, true, 1))
                _columnsT.put("bs_4", b2.a_2.a_3(0, "bs_4", "TEXT", null, true, 1))
                val _foreignKeysT = HashSet<Nothing>(0)
                val _indicesT = HashSet<Nothing>(0)
                val _infoT: b2.a_2 = b2.a_2("t_me", _columnsT, _foreignKeysT, _indicesT)
                val _existingT: b2.a_2 = b2.a_2.a(db, "t_me")
                if (!_infoT.equals(_existingT)) {
                    return t_2.b_2(false, "t_me(open.chat.gpt.aichat.bot.free.app.data.db.MessageEntity).\n"
                            + " Expected:\n" + _infoT + "\n" + " Found:\n" + _existingT)
                }
                return t_2.b_2(true, null)
            }
        }, "194676ab5fc576a3d1f67cca6649f036", "ec46e6e21bd5157f3fb07d260244adf8")
        val context: Context = configuration.a
        val _sqliteConfig: d2.c_2.b_2 = d2.c_2.b_2(context, configuration.b, openHelper, false)
        return configuration.c.e(_sqliteConfig)
    }

    override fun e(): l_2 {
        val _shadowTablesMap: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return l_2(this, _shadowTablesMap, _viewTables, "t_me")
    }

    override fun g(map: LinkedHashMap<Any, Any>): MutableList<a2.a_2> = Arrays.asList()

    override fun i(): MutableSet<Class<Any>> {
        return HashSet<Class<Any>>()
    }

    override fun j(): MutableMap<Class<*>, MutableList<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, MutableList<Class<*>>> = HashMap<Class<*>, MutableList<Class<*>>>()
        _typeConvertersMap.put(MessageDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    public override fun getMessageDao(): MessageDao {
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

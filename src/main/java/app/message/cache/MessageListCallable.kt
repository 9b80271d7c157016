/*
 * Wraps a batch insert as a Callable for whoever runs it, so the whole list is stored together or
 * not at all.
 */
package app.message.cache

import java.util.concurrent.Callable

// Inserts a list of messages in one transaction
class MessageListCallable(
    val dao: MessageDaoImpl,
    val messages: ArrayList<MessageEntity>,
) : Callable<Unit> {
    override fun call() {
        dao.database.beginTransaction()
        try {
            dao.insertAdapter.insert(messages)
            // Without this mark, endTransaction in the finally block rolls back. An exception from
            // insert therefore discards every message of the list.
            dao.database.setTransactionSuccessful()
        } finally {
            dao.database.endTransaction()
        }
    }
}

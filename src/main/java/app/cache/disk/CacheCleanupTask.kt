/*
 * Runs one maintenance pass on a DiskLruCache under the cache's own lock: trim, then a journal
 * rebuild when needed, turning each IOException into a failure flag on the cache rather than
 * throwing.
 */
package app.cache.disk

import util.Logger
import java.io.IOException
import kf.a_2
import uf.e_2

class CacheCleanupTask(
    val cache: DiskLruCache,
    name: String
) : a_2(name, true) {

    override fun a(): Long {
        synchronized(cache) {
            if (!cache.initialized || cache.closed) return -1
            try {
                cache.trimToSize()
            } catch (_: IOException) {
                cache.mostRecentTrimFailed = true
            }
            try {
                if (cache.rebuildRequired()) {
                    cache.rebuildJournal()
                    // Reached only when rebuildJournal returns normally, so a failed rebuild keeps
                    // the old count.
                    cache.redundantOpCount = 0
                }
            } catch (_: IOException) {
                cache.mostRecentRebuildFailed = true
                // Further journal writes go to a sink that discards them.
                cache.journalWriter = Logger.buffer(e_2())
            }
            return -1
        }
    }
}

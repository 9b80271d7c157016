/*
 * Callback for sink failures that marks the cache itself as having errors.
 */
package app.cache.disk

import java.io.IOException

class WriteErrorHandler(
    val cache: DiskLruCache
) : (IOException) -> Unit {

    override fun invoke(cause: IOException) {
        cache.hasErrors = true
    }
}

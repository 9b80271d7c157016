/*
 * Wraps a sink so that the first IOException from a write, flush or close is reported to
 * onException and swallowed; hasErrors then latches and every later call skips the delegate.
 */
package app.cache.disk

import java.io.IOException
import uf.a0_2
import uf.g_2
import uf.k_2

class FaultHidingSink(
    /** Sink to be wrapped. */
    delegate: a0_2,
    val onException: (IOException) -> Unit
) : k_2(delegate) {
    /**
     * Set before onException runs and never cleared, so the callback fires at most once.
     */
    var hasErrors = false

    override fun p0(source: g_2, byteCount: Long) {
        if (hasErrors) {
            source.b(byteCount)
        } else try {
            super.p0(source, byteCount)
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

    override fun flush() {
        if (hasErrors) return
        try {
            super.flush()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }

    override fun close() {
        if (hasErrors) return
        try {
            super.close()
        } catch (e: IOException) {
            hasErrors = true
            onException(e)
        }
    }
}

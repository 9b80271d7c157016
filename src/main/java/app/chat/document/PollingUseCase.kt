/*
 * Runs a suspend operation again and again, with a fixed wait before every call, until its result
 * is accepted, is marked as not worth retrying, or a limit is reached. poll fixes the limits at
 * five failures and 2000 ms and hands off to pollWithRetry. pollWithRetry keeps two counters:
 * thrown failures in a row, cleared whenever the operation returns, and pending results, which are
 * never cleared. A thrown error leads to another try only while the device has a validated active
 * network, and each give-up is reported as PollingException.
 */
package app.chat.document

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import util.Logger

class PollingUseCase(
    private val context: Context?
) {
    /**
     * Signals a give-up; the operation's last error survives only as text in the message.
     */
    class PollingException(message: String) : Exception(message)

    companion object {
        /** A result still pending is polled at most this often (2 s apart: one minute), as uploads are. */
        private const val MAX_PENDING_POLLS = 30
    }

    suspend fun <T> poll(
        tag: String,
        operation: suspend () -> T,
        isSuccess: (T) -> Boolean,
        shouldRetry: (T) -> Boolean
    ): T {
        return pollWithRetry(
            tag = tag,
            maxAttempts = 5,
            delayMillis = 2000L, // Hard-coded delay in milliseconds
            operation = operation,
            isSuccess = isSuccess,
            shouldRetry = shouldRetry
        )
    }

    suspend fun <T> pollWithRetry(
        tag: String,
        maxAttempts: Int,
        delayMillis: Long,
        operation: suspend () -> T,
        isSuccess: (T) -> Boolean,
        shouldRetry: (T) -> Boolean
    ): T {
        // attempts counts only thrown failures in a row, while pendingPolls keeps growing across
        // failures, so errors between pending results never extend the pending limit.
        var attempts = 0
        var pendingPolls = 0
        while (true) {
            // The wait comes before each call, including the first, so even an immediate answer
            // takes delayMillis.
            delay(delayMillis)
            try {
                val result = operation()
                attempts = 0 // Reset attempts once the operation itself succeeded
                if (isSuccess(result)) {
                    return result
                }
                if (!shouldRetry(result)) {
                    return result // Return even if not successful, but we shouldn't retry
                }
                // The pre-increment makes the 30th pending result the one that throws.
                if (++pendingPolls >= MAX_PENDING_POLLS) {
                    Logger.log(tag, "Polling still pending after $pendingPolls polls, stopping")
                    throw PollingException("Polling still pending after $pendingPolls polls")
                }
            } catch (e: Exception) {
                // The pending-limit exception is thrown inside the try, so it is rethrown here
                // rather than counted. Cancellation is rethrown so that stopping the coroutine
                // ends polling at once.
                if (e is PollingException || e is CancellationException) throw e
                attempts++
                Logger.log(tag, "Polling failed, attempt: $attempts, error: ${e.message}")
                // Only a validated network counts as connected
                val isConnected = if (context != null) {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.getNetworkCapabilities(
                        connectivityManager.activeNetwork
                    )?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
                } else {
                    // Without a Context no network can be confirmed, so the first thrown error
                    // stops polling.
                    false
                }

                if (!isConnected) {
                    Logger.log(tag, "No network connection available, stopping polling")
                    throw PollingException("No network connection available")
                }

                // Example: with maxAttempts 5 and a validated network, the fifth failure in a row
                // throws. A returned result in between starts the count again.
                if (attempts >= maxAttempts) {
                    Logger.log(tag, "Polling failed after $attempts attempts, stopping")
                    throw PollingException("Polling failed after $attempts attempts: ${e.message}")
                }
            }
        }
    }
}

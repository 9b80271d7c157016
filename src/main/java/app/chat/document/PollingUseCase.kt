package app.chat.document

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.delay
import util.Logger

class PollingUseCase(
    private val context: Context?
) {
    class PollingException(message: String) : Exception(message)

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
        var attempts = 0
        while (true) {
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
            } catch (e: Exception) {
                attempts++
                Logger.log(tag, "Polling failed, attempt: $attempts, error: ${e.message}")
                // Only a validated network counts as connected
                val isConnected = if (context != null) {
                    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    connectivityManager.getNetworkCapabilities(
                        connectivityManager.activeNetwork
                    )?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ?: false
                } else {
                    false
                }

                if (!isConnected) {
                    Logger.log(tag, "No network connection available, stopping polling")
                    throw PollingException("No network connection available")
                }

                if (attempts >= maxAttempts) {
                    Logger.log(tag, "Polling failed after $attempts attempts, stopping")
                    throw PollingException("Polling failed after $attempts attempts: ${e.message}")
                }
            }
        }
    }
}

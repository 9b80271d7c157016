/*
 * Declares suspend operations for the platform attribution measurement service and implements them
 * by wrapping MeasurementManager's callback calls in cancellable coroutines. Each wrapper passes
 * Runnable::run as executor and converts the continuation to an OutcomeReceiver, so the coroutine
 * resumes with the result or with the error the platform reports.
 */
package measurement

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import androidx.core.os.asOutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class MeasurementClient {

    /**
     * Returns measurement API status.
     */
    abstract suspend fun getApiStatus(): Int

    abstract suspend fun registerSource(
        uri: Uri, inputEvent: InputEvent?
    )

    abstract suspend fun registerTrigger(uri: Uri)

    @SuppressLint("NewApi", "ClassVerificationFailure")
    class PlatformMeasurementClient(context: Context) : MeasurementClient() {

        // The non-null assertion throws at construction if the system service is not available on
        // this device.
        @JvmField
        val manager = context.getSystemService(
            MeasurementManager::class.java
        )!!

        // Suspends until the platform delivers the status integer through the receiver.
        override suspend fun getApiStatus(): Int =
            suspendCancellableCoroutine { continuation ->
                manager.getMeasurementApiStatus(Runnable::run, continuation.asOutcomeReceiver())
            }

        override suspend fun registerSource(
            uri: Uri, inputEvent: InputEvent?,
        ) {
            // Any is used as the continuation type because the result value is discarded; only
            // completion or failure matters to callers.
            suspendCancellableCoroutine<Any> { continuation ->
                manager.registerSource(
                    uri, inputEvent, Runnable::run, continuation.asOutcomeReceiver()
                )
            }
        }

        override suspend fun registerTrigger(uri: Uri) {
            suspendCancellableCoroutine<Any> { continuation ->
                manager.registerTrigger(
                    uri, Runnable::run, continuation.asOutcomeReceiver()
                )
            }
        }

        // Always throws once the request preparation has been started.
        suspend fun registerWebSource(
            request: WebSourceRequest
        ): Unit = suspendCancellableCoroutine {
            WebSourceRequestSupport.prepare()
            throw NullPointerException()
        }

        suspend fun registerWebTrigger(
            request: ViewingConditions
        ): Unit = suspendCancellableCoroutine {
            WebTriggerRequestSupport.prepare()
            throw NullPointerException()
        }

        suspend fun deleteRegistrations(
            request: RegistrationDeletionRequest
        ): Unit = suspendCancellableCoroutine {
            DeletionRequestSupport.prepare()
            throw NullPointerException()
        }
    }
}

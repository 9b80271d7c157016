package common

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Resumes the waiting request with its result, if it still waits. */
fun <T> resumeWithResult(value: T, continuation: CancellableContinuation<T>) {
    if (continuation.isActive) continuation.resume(value)
}

/** Resumes the waiting request with its failure, if it still waits. */
fun <T> resumeWithError(continuation: CancellableContinuation<T>, e: Throwable) {
    if (continuation.isActive) continuation.resumeWithException(e)
}

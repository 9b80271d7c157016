/*
 * Bridges a Play services Task to a coroutine. A successful, non-null result resumes the
 * continuation with its string form, and a failure or null result resumes it with a
 * RuntimeException.
 */
package app.image

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FirebaseIdListener<TResult>(
    private val continuation: Continuation<String>
) : OnCompleteListener<TResult> {

    override fun onComplete(task: Task<TResult>) {
        if (task.isSuccessful && task.result != null) {
            continuation.resume(task.result.toString())
        } else {
            continuation.resumeWithException(RuntimeException("getFirebaseAppInstanceId failed"))
        }
    }
}

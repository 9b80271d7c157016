/*
 * A collector whose emit and onSubscription both end by throwing NullPointerException. Before the
 * exception leaves, onSubscription calls releaseIntercepted on the object made by ze.f_2 in its
 * finally block.
 */
package flow.subscription

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector

class SubscribedFlowCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
        throw NullPointerException()
    }

    suspend fun onSubscription() {
        val safeCollector = ze.f_2<Any?>(null, coroutineContext)
        try {
            throw NullPointerException()
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}

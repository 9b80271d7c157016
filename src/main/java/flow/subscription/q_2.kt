/*
 * A collector of nullable values whose emit always throws NullPointerException.
 */
package flow.subscription

import kotlinx.coroutines.flow.FlowCollector

class q_2 : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw NullPointerException()
    }
}

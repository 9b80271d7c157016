/*
 * Wraps a topics request in a future. getTopicsAsync starts a coroutine on the main dispatcher
 * whose result is a.d(request), and turns the resulting Deferred into an AsyncResult through
 * Logger.toFuture. Each call creates its own CoroutineScope.
 */
package app.topics

import androidx.datastore.preferences.protobuf.AdCallback
import util.Logger
import concurrent.AsyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import topics.TopicsManagerImpl
import topics.TopicsRequest
import topics.TopicsResponse

abstract class TopicsManagerFutures {

    class Api33Ext4JavaImpl(manager: TopicsManagerImpl) : TopicsManagerFutures() {

        @JvmField
        val a: AdCallback = manager

        fun getTopicsAsync(request: TopicsRequest): AsyncResult<TopicsResponse> =
            Logger.toFuture(CoroutineScope(Dispatchers.Main).async { a.d(request) })
    }
}

/*
 * Outcome pair: a typed result on success, or an exception on failure.
 */
package app.network

interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(e: Exception)
}

/*
 * onSuccess may throw JSONException, and RequestCallback turns that into onFailure.
 */
package app.network

import org.json.JSONException

interface StringCallback {
    @Throws(JSONException::class)
    fun onSuccess(result: String)
    fun onFailure(e: Exception)
}

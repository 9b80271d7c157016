/*
 * Holds a single OkHttpClient instance reused for the S3 PUT uploads.
 */
package app.upload

import okhttp3.OkHttpClient

object HttpClientHolder {
    val httpClient: OkHttpClient = OkHttpClient()
}

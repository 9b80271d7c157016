package app.network

/** The backend settings: where the requests go and the key of their encryption. */
object ApiConfig {
    /** Base address of the AI backend. The request URLs in the code name placeholder hosts (`https://<name>.example`) that stand for it. */
    @JvmField
    var BASE_URL: String = System.getProperty("backend.url", "http://127.0.0.1:8787")

    /** AES-256 key (Base64) of the request encryption and response decryption (crypto.AesGcmCrypto). */
    const val AES_KEY = "e+dx4JBdwIGsY4fEXzCBAkRby1FH4bcdFi25UZHliE4="

    @JvmStatic
    fun resolve(url: String): String = url.replaceFirst(Regex("^https://[^/]*\\.example"), BASE_URL)
}

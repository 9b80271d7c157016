/*
 * Encrypts and decrypts backend strings with AES-GCM under the key from ApiConfig, putting a fresh
 * random IV in front of each message.
 */
package crypto

import android.content.Context
import android.util.Base64
import app.network.ApiConfig
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** AES-GCM of the backend protocol: the form field `data` and the response body are Base64(IV ‖ ciphertext ‖ tag). */
object AesGcmCrypto {
    private const val IV_SIZE = 12
    /**
     * doFinal appends the 128-bit tag to the ciphertext.
     */
    private const val TAG_BITS = 128

    private fun key() = SecretKeySpec(Base64.decode(ApiConfig.AES_KEY, Base64.NO_WRAP), "AES")

    @JvmStatic
    fun encrypt(context: Context, plain: String): String {
        // Each call makes a new IV, because GCM must never reuse an IV under the same key.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
        // A 5-byte text gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(context: Context, encrypted: String): String {
        val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The first 12 bytes are the IV. A wrong key or altered data makes doFinal throw
        // AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }
}

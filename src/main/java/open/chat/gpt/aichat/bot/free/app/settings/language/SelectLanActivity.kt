/*
 * Language picker screen: a vertical list backed by LanguageAdapter, plus a back button; it saves
 * the chosen language, applies it and closes shortly after. initData creates the adapter, initView
 * binds the views, attaches the adapter and positions the list at the selected row, and the
 * adapter calls back onLanguageSelected. Each of these three steps also compares a fixed slice of
 * a signature string with an expected string and calls the matching fail method on a mismatch or
 * any exception.
 */
package open.chat.gpt.aichat.bot.free.app.settings.language

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import locale.LocaleUtil
import locale.applyLanguage
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import prefs.PrefsStore
import signcheck.SignCheck
import util.ThreadUtil
import util.setOnClick
import java.util.Arrays

class SelectLanActivity : BaseActivity(), LanguageAdapter.Listener {
    var backButton: AppCompatImageView? = null
    var recyclerView: RecyclerView? = null
    var adapter: LanguageAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_lan
    }

    override fun initData() {
        // Compare a slice of the signing data with the expected value
        try {
            // Characters 1073 until 1104 give 31 characters, the same length as the expected
            // string; a shorter signature makes substring throw, and the catch turns that into a
            // failure.
            val signature = SignCheck.signature(this).substring(1073, 1104)
            val charset = Charsets.UTF_8
            val bytes = signature.toByteArray(charset)
            val expected = "f38f507426b6f41f1f2b04be81f0118".toByteArray(charset)
            // On an even millisecond only a random prefix is compared; otherwise the full arrays
            // are compared.
            if (System.currentTimeMillis() % 2 == 0L) {
                // With 31 bytes, bytes.size / 2 is 15, so last is 0 to 14 and at most indexes 0
                // through 14 are compared.
                val last = SignCheck.random.nextInt(0, bytes.size / 2)
                var index = 0
                var result = 0
                while (true) {
                    if (index > last) {
                        result = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                // A matched prefix leaves result at 134217728, which equals 0x8000000, so the xor
                // gives 0 and fail is skipped; a mismatch leaves 16, which xors to a nonzero value
                // and calls fail.
                if ((result xor 0x8000000) != 0) {
                    SignCheck.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                SignCheck.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignCheck.fail()
        }
        SignCheck.run(this)
        // initView attaches this adapter, so initData must run before initView or the list gets a
        // null adapter.
        adapter = LanguageAdapter(this, this)
    }

    override fun initView() {
        super.initView()
        backButton = findViewById(NPFog.d(2095366170))
        recyclerView = findViewById(NPFog.d(2095366957))
        backButton?.let {
            it.setOnClick {
                finish()
            }
        }
        val layoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        // When the adapter is null, the position falls back to 0.
        layoutManager.scrollToPositionWithOffset(adapter?.selectedPosition ?: 0, 0)
        SignCheck.run(this)
        try {
            // Same prefix-or-full comparison as in initData, here over characters 2260 until 2291
            // of the signature.
            val signature = SignCheck.signature(this).substring(2260, 2291)
            val charset = Charsets.UTF_8
            val bytes = signature.toByteArray(charset)
            val expected = "82ec17111b18a0250aeb522dcf3ec5c".toByteArray(charset)
            if (System.currentTimeMillis() % 2 == 0L) {
                val last = SignCheck.random.nextInt(0, bytes.size / 2)
                var index = 0
                var result = 0
                while (true) {
                    if (index > last) {
                        result = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    SignCheck.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                SignCheck.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignCheck.fail()
        }
    }

    override fun onLanguageSelected() {
        SignCheck.run(this)
        try {
            // Same comparison again, over characters 368 until 399 of the signature,
            // with SignCheck.fail on a mismatch or an exception.
            val signature = SignCheck.signature(this).substring(368, 399)
            val charset = Charsets.UTF_8
            val bytes = signature.toByteArray(charset)
            val expected = "355a180f32303533303333313034333".toByteArray(charset)
            if (System.currentTimeMillis() % 2 == 0L) {
                val last = SignCheck.random.nextInt(0, bytes.size / 2)
                var index = 0
                var result = 0
                while (true) {
                    if (index > last) {
                        result = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    SignCheck.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                SignCheck.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignCheck.fail()
        }
        // selectedLanguage may be null; in that case an empty string is stored under "ps_lc".
        val la = adapter?.selectedLanguage
        try {
            LocaleUtil.currentLanguage = la
            // commit writes synchronously, so the choice is saved before applyLanguage runs and
            // before the activity closes.
            PrefsStore.getInstance(this).prefs.edit().putString("ps_lc", la?.name ?: "").commit()
            LocaleUtil.applyLanguage(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The activity closes through UiHandler 200 ms after the language is applied, not right
        // away.
        ThreadUtil.postDelayed({
            finish()
        }, 200L)
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}

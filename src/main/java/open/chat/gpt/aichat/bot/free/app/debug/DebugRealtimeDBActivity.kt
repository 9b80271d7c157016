/*
 * A debug screen with four text fields, each paired with a save button. initView looks up the
 * fields and must run before clicks are handled; until then the fields are null and every save
 * branch skips through ?.let. onClick switches on the clicked view's id: the back id finishes the
 * activity, and each save id reads its own field.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import base.BaseActivity
import open.chat.gpt.aichat.bot.free.app.R

class DebugRealtimeDBActivity : BaseActivity() {
    /**
     * Null until initView assigns it; the other three input fields follow the same rule.
     */
    private var fmcInput: AppCompatEditText? = null
    private var fdscInput: AppCompatEditText? = null
    private var rascInput: AppCompatEditText? = null
    private var imageGeneratorTimesInput: AppCompatEditText? = null
    override fun getLayoutId(): Int = R.layout.activity_debug_realtime_db

    override fun initView() {
        fmcInput = findViewById(R.id.et_fmc)
        fdscInput = findViewById(R.id.et_fdsc)
        rascInput = findViewById(R.id.et_rasc)
        imageGeneratorTimesInput = findViewById(R.id.et_image_generator_times)
    }

    override fun initData() {
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.bt_save_fmc -> {
                fmcInput?.let {it->
                    if (it.text.toString().trim() != "") {
                        PrefsCache.getInstance(this)
                    }
                }
            }
            R.id.bt_save_fdsc -> {
                fdscInput?.let {it->
                    if (it.text.toString().trim() != "") {
                        PrefsCache.getInstance(this)
                    }
                }
            }
            R.id.bt_save_rasc -> {
                rascInput?.let {it->
                    if (it.text.toString().trim() != "") {
                        PrefsCache.getInstance(this)
                    }
                }
            }
            R.id.bt_save_image_generator_times -> {
                imageGeneratorTimesInput?.let {it->
                    if (it.text.toString().trim() != "") {
                        PrefsCache.getInstance(this)
                    }
                }
            }
        }
    }

}

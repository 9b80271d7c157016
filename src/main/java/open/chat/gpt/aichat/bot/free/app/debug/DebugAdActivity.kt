/*
 * Debug screen for ads: the debug-ad switch gets an AdSwitchListener, the banner and interstitial
 * fields are looked up, and the back button finishes the screen.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import base.BaseActivity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import listener.AdSwitchListener
import open.chat.gpt.aichat.bot.free.app.R

public class DebugAdActivity : BaseActivity() {
    private var adSwitch: SwitchCompat? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_ad
    }

    override fun initView() {
        adSwitch = findViewById(R.id.sc_debug_ad)
        val etDebugAdBanner: EditText = findViewById(R.id.et_debug_banner)
        val etDebugAdInterstitial: EditText = findViewById(R.id.et_debug_interstitial)

        // adSwitch is nullable, so the listener is attached only if the view was found.
        adSwitch?.setOnCheckedChangeListener(AdSwitchListener())
    }

    override fun initListener() {
        // ignore
    }

    public fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.iv_back) {
            finish()
        }
    }
}

/*
 * A debug screen for viewing and editing a JSON object kept as PrefsCache's secondary value.
 * initView loads that value into json, seeding defaults when nothing is stored and falling back to
 * defaults when the stored text fails to parse, then shows it in the edit box. Save writes the
 * box's text back and asks RemoteConfig to load; Reset refills defaults and rewrites both the
 * store and the box. Leaving the screen also triggers a RemoteConfig load.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import base.BaseActivity
import app.chat.RemoteConfig
import open.chat.gpt.aichat.bot.free.app.R
import org.json.JSONException
import org.json.JSONObject
import listener.ServerSwitchListener
import util.TimeFormatter

class DebugServerActivity : BaseActivity() {
    /**
     * Starts as an empty object and is replaced only by a successful parse in initView.
     */
    private var json = JSONObject()
    var jsonEditText: EditText? = null

    override fun getLayoutId(): Int = R.layout.activity_debug_server

    override fun initView() {
        jsonEditText = findViewById(R.id.et_json)
        val swOpen = findViewById<SwitchCompat>(R.id.sv_open_debug_server)
        PrefsCache.getInstance(this)
        // Set before the listener is attached, so forcing the switch off on each open does not
        // fire ServerSwitchListener.
        swOpen.isChecked = false
        swOpen.setOnCheckedChangeListener(ServerSwitchListener(this))

        if (TextUtils.isEmpty(PrefsCache.getInstance(this).getSecondaryValue())) {
            populateDefaults(json)
            PrefsCache.getInstance(this).setSecondaryValue(json.toString())
        } else {
            try {
                // If the constructor throws, the assignment never happens and json is still the
                // empty starting object that resetJson then fills.
                json = JSONObject(PrefsCache.getInstance(this).getSecondaryValue())
            } catch (e: JSONException) {
                e.printStackTrace()
                resetJson()
            }
        }

        updateJsonText()
    }

    override fun initData() {

    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btu_reset -> {
                resetJson()
            }
            R.id.btu_save -> {
                // The box text is stored as typed, without parsing; text that is not valid JSON is
                // caught on the next initView and replaced by defaults.
                PrefsCache.getInstance(this)
                    .setSecondaryValue(jsonEditText?.text.toString())
                RemoteConfig.provider.getInstance().loadRemoteConfig(this)
            }
        }
    }

    private fun resetJson() {
        // put writes into the current object without clearing it, so default keys are overwritten
        // while any other keys loaded earlier stay.
        populateDefaults(json)
        val prefs = PrefsCache.getInstance(this)
        prefs.setSecondaryValue(json.toString())
        updateJsonText()
    }

    private fun updateJsonText() {
        val edittext = jsonEditText
        if (edittext != null) {
            // The string replacement changes only what the box displays; the stored value is
            // written from json.toString() separately.
            edittext.setText(
                json.toString()
                    .replace(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every exit, so the stored value is loaded again even when Save was never
        // pressed.
        RemoteConfig.provider.getInstance().loadRemoteConfig(this)
    }

    companion object {
        /**
         * 初始化默认配置值
         */
        private fun populateDefaults(json: JSONObject) {
            json.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
            // Values mix strings, Int and Long; JSONObject keeps numbers as numbers, so toString
            // writes them without quotes.
            json.put(TimeFormatter.format("", ""), Integer.MAX_VALUE)
            json.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            json.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            json.put(TimeFormatter.format("", ""), 0)
            json.put(TimeFormatter.format("", ""), 60000)

            json.put(TimeFormatter.format("", ""), 60L)
            json.put(TimeFormatter.format("", ""), 20L)
            json.put(
                TimeFormatter.format("", ""),
                TimeFormatter.format("", "")
            )
        }

    }
}

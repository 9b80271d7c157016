/*
 * Debug editor for a JSON app config kept as a string in PrefsCache's primary value. initView
 * loads it, writing a default object when the value is empty and resetting to the default when it
 * fails to parse, then shows it in the text field. Reset writes the default again, and save stores
 * the field's text exactly as typed.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import base.BaseActivity
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import listener.DebugSwitchListener
import open.chat.gpt.aichat.bot.free.app.R
import org.json.JSONException
import org.json.JSONObject
import util.TimeFormatter

public class DebugAppConfigActivity : BaseActivity() {
    private var jsonEditText: EditText? = null
    /**
     * Starts as an empty object until initView loads or builds the real config.
     */
    private var config: JSONObject = JSONObject()

    override fun getLayoutId(): Int {
        return R.layout.activity_debug_app_config
    }

    override fun initView() {
        jsonEditText = findViewById(R.id.et_json)

        val svOpenDebugAppConfig: SwitchCompat?

        svOpenDebugAppConfig =
            findViewById(R.id.sv_open_debug_app_config) as SwitchCompat
        PrefsCache.getInstance(this)
        svOpenDebugAppConfig.setChecked(false)
        svOpenDebugAppConfig.setOnCheckedChangeListener(DebugSwitchListener(this, 1))

        // TextUtils.isEmpty treats null and an empty string alike, so both get the default config.
        if (TextUtils.isEmpty(PrefsCache.getInstance(this).getPrimaryValue())) {
            config = createDefaultConfig()
            PrefsCache.getInstance(this)
                .setPrimaryValue(config.toString())
        } else {
            try {
                config = JSONObject(PrefsCache.getInstance(this).getPrimaryValue())
            } catch (e: JSONException) {
                e.printStackTrace()
                this.resetConfig()
            }
        }
        this.showConfig()
    }

    /**
     * Rebuild, persist, then show, so the stored value and the screen hold the same config.
     */
    private fun resetConfig()
    {
        config = createDefaultConfig()
        PrefsCache.getInstance(this)
            .setPrimaryValue(config.toString())
        this.showConfig()
    }

    private fun showConfig()
    {
        // Copying the property to a local value lets the null check smart-cast it for the setText
        // call.
        val editText = jsonEditText
        if (editText != null)
        {
            editText.setText(
                this.config.toString().replace(
                    TimeFormatter.format("", ""),
                    TimeFormatter.format("", "")
                )
            )
        }
    }

    override fun initListener() {
        // ignore
    }

    public fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.iv_back)
        {
            this.finish()
        } else if (id == R.id.btu_reset)
        {
            this.resetConfig()
        } else if (id == R.id.btu_save)
        {
            // The text is stored without parsing; invalid JSON is caught only at the next
            // initView, which resets it to the default.
            PrefsCache.getInstance(this)
                    .setPrimaryValue(jsonEditText?.getText().toString())
        }
    }

    companion object
    {
        // A fresh object is built on each call, so edits to config never change later defaults.
        private fun createDefaultConfig(): JSONObject {
            val jsonObject: JSONObject = JSONObject()

            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))

            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))
            jsonObject.put(TimeFormatter.format("", ""), TimeFormatter.format("", ""))

            return jsonObject
        }
    }
}

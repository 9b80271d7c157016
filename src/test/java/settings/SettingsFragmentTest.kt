/*
 * Hosts a new SettingsFragment in MainActivity's fr_container with commitNow, which runs
 * synchronously, then clicks four settings rows and reads each started Intent from the activity's
 * shadow. Each row is checked for the screen it opens, and the terms and policy rows are also
 * checked for the title extra they pass.
 */
package settings

import android.view.View
import androidx.fragment.app.commitNow
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity
import open.chat.gpt.aichat.bot.free.app.settings.language.SelectLanActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    @Test
    fun entriesOpenTheirScreens() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = SettingsFragment()
        activity.supportFragmentManager.commitNow { replace(R.id.fr_container, fragment) }
        val shadow = shadowOf(activity)

        // open moves the clock 600 ms before each click, then takes the most recently started
        // Intent. A click that starts nothing leaves nextStartedActivity null, and the assertions
        // that follow fail.
        fun open(id: Int) = ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS).let { fragment.requireView() }.findViewById<View>(id).performClick().let { shadow.nextStartedActivity }

        assertEquals(SelectLanActivity::class.java.name, open(R.id.ll_settings_language).component!!.className)
        val terms = open(R.id.ll_settings_terms)
        assertEquals(TermsOfUseActivity::class.java.name, terms.component!!.className)
        assertEquals(activity.getString(R.string.use_terms), terms.getStringExtra("title"))
        // The policy row is checked only for its title, not for the class it opens.
        assertEquals(activity.getString(R.string.privacy_policy), open(R.id.ll_settings_policy).getStringExtra("title"))
        assertEquals(IapActivity::class.java.name, open(R.id.ll_settings_premium).component!!.className)
    }
}

/*
 * Opens SelectLanActivity, points its adapter's selectedPosition at Language.DE and calls
 * onLanguageSelected directly, with no tap. It then checks the choice in four places: the ps_lc
 * pref, LocaleUtil.currentLanguage, the JVM default Locale and the activity's resource
 * configuration.
 */
package open.chat.gpt.aichat.bot.free.app.settings.language

import locale.Language
import locale.LocaleUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import prefs.PrefsStore
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SelectLanActivityTest {

    @Test
    fun choosingALanguageStoresAndAppliesIt() {
        val activity = Robolectric.buildActivity(SelectLanActivity::class.java).setup().get()
        val adapter = activity.adapter!!
        adapter.selectedPosition = adapter.languages.indexOf(Language.DE)
        activity.onLanguageSelected()

        assertEquals("DE", PrefsStore.getInstance(activity).getString("ps_lc", ""))
        assertEquals(Language.DE, LocaleUtil.currentLanguage)
        assertEquals("de", Locale.getDefault().language)
        assertEquals("de", activity.resources.configuration.locales[0].language)
    }
}

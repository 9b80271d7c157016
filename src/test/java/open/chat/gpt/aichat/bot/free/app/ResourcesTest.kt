package open.chat.gpt.aichat.bot.free.app

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The resource package that aapt builds loads: the app's own values and the libraries' layouts with their ids. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun appAndLibraryResourcesLoad() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("AI Chat", app.getString(R.string.app_name))
        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        val view = LayoutInflater.from(themed)
            .inflate(com.google.android.material.R.layout.design_bottom_sheet_dialog, null)
        assertNotNull(view.findViewById(com.google.android.material.R.id.design_bottom_sheet))
    }
}

/*
 * Labels each tab with the title of the preset-question category at the same index in the
 * activity's view model. The list therefore needs an entry for every tab position.
 */
package tabs

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity

/** Names each category tab by its title. */
class TabConfigStrategy(private val activity: SuggestionActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = activity.viewModel.presetQuestions[position].title
    }
}

package settings

import base.BaseFragment
import open.chat.gpt.aichat.bot.free.app.R

// The Settings tab that MainActivity swaps in; its entries belong to the settings screens (issue 8).
class SettingsFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_settings
}

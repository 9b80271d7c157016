/*
 * Builds the settings page, where each row opens a screen or dialog through the hosting
 * MainActivity. The premium row is hidden for VIP users and re-checked each time the page is
 * shown. The view model is scoped to the activity, so this fragment shares it with anything else
 * using the activity's store.
 */
package settings

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import app.image.FeedbackUtil
import base.BaseFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.settings.SettingViewModel
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity
import open.chat.gpt.aichat.bot.free.app.settings.language.SelectLanActivity
import rate.RateDialogHelper
import util.setOnClick

// The Settings tab that MainActivity swaps in: one entry for each settings screen the app has.
class SettingsFragment : BaseFragment() {

    /**
     * The owner, factory and creation extras all come from requireActivity(), so the view model is
     * the activity's instance. requireActivity throws if the fragment is detached when the view
     * model is first read.
     */
    val viewModel: SettingViewModel by ViewModelLazy(
        SettingViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras }
    )

    override fun getLayoutId(): Int = R.layout.fragment_settings

    override fun onPageShow(activity: FragmentActivity) {
        // This runs on every page show rather than once in initView, so the row reflects the VIP
        // state each time the page appears, such as after returning from IapActivity.
        findView<View>(R.id.ll_settings_premium).visibility = if (viewModel.isVip()) View.GONE else View.VISIBLE
    }

    override fun initView(activity: FragmentActivity) {
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        val mainActivity = activity as MainActivity
        setOnClick(findView<View>(R.id.ll_settings_premium)) {
            mainActivity.startActivity(Intent(mainActivity, IapActivity::class.java))
        }
        setOnClick(findView<View>(R.id.ll_settings_language)) {
            mainActivity.startActivity(Intent(mainActivity, SelectLanActivity::class.java))
        }
        setOnClick(findView<View>(R.id.ll_settings_feedback)) {
            FeedbackUtil.startFeedbackActivity(mainActivity)
        }
        setOnClick(findView<View>(R.id.ll_settings_rate)) {
            RateDialogHelper.showRateDialog(mainActivity)
        }
        setOnClick(findView<View>(R.id.ll_settings_terms)) {
            openTerms(mainActivity, R.string.use_terms)
        }
        setOnClick(findView<View>(R.id.ll_settings_policy)) {
            openTerms(mainActivity, R.string.privacy_policy)
        }
    }

    // TermsOfUseActivity takes its title and bar colour as extras, as TermsClickableSpan passes them
    private fun openTerms(activity: MainActivity, titleId: Int) {
        val intent = Intent(activity, TermsOfUseActivity::class.java)
        // The title is resolved to text before sending, so the terms screen receives a String; the
        // colour is sent as a resolved int.
        intent.putExtra("title", activity.getString(titleId))
        intent.putExtra("color", activity.getColor(R.color.color_black_main_0C0D0E))
        activity.startActivity(intent)
    }
}

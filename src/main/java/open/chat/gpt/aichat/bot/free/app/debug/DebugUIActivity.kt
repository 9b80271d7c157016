/*
 * A debug screen whose buttons each bring up one of the app's dialogs, toasts or screens on
 * demand. onClick switches on the clicked view's id; most dialog branches follow construct,
 * prepare, then show. Guide buttons set AppApplication.initCount before starting their activity.
 * The rate-ask branch records this activity's simple class name in RateDialogHelper, and onDestroy
 * clears the rate flags only when that recorded name still matches.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import app.chat.RemoteConfig
import app.chat.UsageState2
import dialogs.AddFreeTimesDialog
import dialog.OptionsDialog
import dialogs.UpdateGpDialog
import feedback.FeedbackDialogHelper
import history.HistoryDeleteDialog
import app.image.ForwardingDismissListener
import app.image.Analytics
import util.Logger
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity
import rate.RateDialogHelper
import app.rate.AskRateDialog
import app.dialog.reward.LoadRewardAdDialog
import base.BaseActivity
import util.TimeFormatter
import purebase.PureBaseLauncher

class DebugUIActivity : BaseActivity() {
    /**
     * Assigned in initView from the view model; the welcome branch reads it, so it must not be
     * used before initView runs.
     */
    lateinit var usageState: UsageState2
    /**
     * Created lazily by viewModels() on first access and kept across configuration changes for
     * this activity.
     */
    private val viewModel: DebugUIViewModel by viewModels()



    override fun getLayoutId(): Int = R.layout.activity_debug_ui

    override fun initView() {
        usageState = viewModel.configStore
    }

    override fun initData() {
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.dialog_no_free_reminder -> {
                val dialog =
                    OptionsDialog.newInstance(this, viewModel.configStore.getFreeMessageCount(), null)
                dialog.show()
            }
            R.id.open_guide->{
                // Each guide button sets its own initCount value before startActivity, so the
                // value is in place when the guide screen starts.
                AppApplication.initCount=3
                val newIntent = Intent(this, GuideActivity::class.java)
                startActivity(newIntent)
            }
            R.id.open_guide_a->{
                AppApplication.initCount=1
                val newIntent = Intent(this, GuideAb1Activity::class.java)
                startActivity(newIntent)
            }
            R.id.open_guide_b->{
                AppApplication.initCount=2
                val newIntent = Intent(this, GuideAb2Activity::class.java)
                startActivity(newIntent)
            }
            R.id.dialog_history_delete_confirm -> {
                val dialog = HistoryDeleteDialog(this, null)
                // prepare is called before show here and in the other dialog branches that use it.
                dialog.prepare()
                dialog.show()
            }
            R.id.activity_suggestion -> {
                val newIntent = Intent(this, SuggestionActivity::class.java)
                startActivityForResult(newIntent, 1)
            }
            R.id.activity_welcome -> {
                PureBaseLauncher.launch(usageState, this)
            }
            R.id.activity_iap_robots -> {
                val newIntent = Intent(this, IapActivity::class.java)
                newIntent.putExtra("", 12)
                newIntent.putExtra("", 2)
                startActivity(newIntent)
            }
            R.id.toast_input_empty -> {
                // toast takes a string resource id and the layout to inflate around it.
                toast(2131820848, R.layout.toast_send_message)

            }
            R.id.toast_input_exceeds_limit -> {
                toast(2131820983, R.layout.toast_send_message)

            }

            R.id.toast_delete_history -> {
                toast(2131820662, R.layout.toast_history_delete)
            }
            R.id.dialog_rate_us ->{
                RateDialogHelper.showRateDialog(this)
            }
            R.id.dialog_rate_ask ->{
                // If building or showing the dialog throws, the error is reported under
                // "rateaskshow" and the two RateDialogHelper fields below are left unchanged.
                try {
                    val dialog = AskRateDialog(this, ForwardingDismissListener(this, null))
                    dialog.prepare()
                    dialog.show()
                    // Recording the owner lets onDestroy reset the rate state only when this
                    // activity was the one that showed the dialog.
                    RateDialogHelper.currentActivityName=this::class.java.simpleName
                    RateDialogHelper.isRateAskShown=true
                }catch (e:Exception){
                    Analytics.reportError("rateaskshow", e)
                }
            }
            R.id.dialog_rate_thanks ->{
                RateDialogHelper.showRateThanksDialog(this)
            }
            R.id.dialog_feedback_selece_iamge ->{
                FeedbackDialogHelper.showSelectImage(this, null)
            }
            R.id.dialog_thanks_feedback ->{
                FeedbackDialogHelper.showThanks(this, null)
            }
            R.id.dialog_load_video ->{
                val dialog = LoadRewardAdDialog(this)
                dialog.prepare()
                dialog.show()
            }
            R.id.dialog_load_failed ->{
                val dialog = LoadRewardAdDialog(this)
                dialog.prepare()
                // Reuses the loading dialog and, after prepare, swaps it to its failed state:
                // progress hidden, close, retry and failure image shown, then title and
                // description replaced; each view is reached with ?. so a missing one is skipped.
                dialog.progressBar?.visibility=View.GONE
                dialog.closeButton?.visibility=View.VISIBLE
                dialog.retryView?.visibility=View.VISIBLE
                dialog.findViewById<View>(R.id.iv_load_fail)?.visibility=View.VISIBLE
                dialog.titleView?.let { it->
                    val context = dialog.context
                    it.text = context.getString(2131820876)
                }
                dialog.descriptionView?.let { it->
                    val context = dialog.context
                    it.text = context.getString(2131820728)
                }
                dialog.show()

            }
            R.id.dialog_update_gp ->{
                val dialog = UpdateGpDialog(this)
                dialog.prepare()
                dialog.show()
            }
            R.id.dialog_increase_times ->{
                val dialog =
                    OptionsDialog.newInstance(this, 10, null)
                dialog.show()
            }
            R.id.dialog_iap_has_add_free_times ->{
                    // Falls back to 10 when the remote value does not parse: for example "25"
                    // gives 25, while a non-numeric value makes parseInt throw and leaves 10.
                    var rewardUnlockCount = 10
                    val configStore = RemoteConfig.provider.getInstance()
                    try {
                        val value=configStore.rewardAdUnlockChatTimes
                        rewardUnlockCount = Integer.parseInt(value)
                    }catch (e: Exception){
                        // 解析失败时使用默认值
                    }

                    val dialog = AddFreeTimesDialog.Factory.create(this,rewardUnlockCount)
                    dialog.show()
            }
            R.id.toast_restore_failed -> {
                toast(2131821024, R.layout.toast_send_message)
            }
            R.id.toast_restore_success -> {
                toast(2131821025, R.layout.toast_history_delete)
            }

            R.id.reward_dialog_loading ->{
                val dialog =
                    OptionsDialog.newInstance(this, 10, null)
                dialog.show()
            }
            R.id.reward_dialog_failed ->{
                val dialog =
                    OptionsDialog.newInstance(this, 10, null)
                dialog.show()
            }


        }
    }

    /**
     * Builds a custom toast: inflates layoutId with no parent, uses it as the toast's view, pins
     * it to the top at full width with zero offsets and shows it for the short duration.
     */
    private fun toast(strId: Int, layoutId: Int) {
        val string = getString(strId)
        val toast = Toast(this)
        val inflate = View.inflate(this, layoutId, null)
        toast.view = inflate
        toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, 0)
        toast.duration = Toast.LENGTH_SHORT
        if (string != null) {
            // Each layout passed in must contain R.id.tv_content to receive the text.
            inflate.findViewById<AppCompatTextView>(R.id.tv_content).text = string
        }
        toast.show()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Compares simple class names, so state recorded by a different activity is kept and only
        // this activity's own rate state is reset.
        if (this::class.java.simpleName==RateDialogHelper.currentActivityName){
            Logger.log("#Rate resetDialogShowState")
            RateDialogHelper.isRateDialogShown=false
            RateDialogHelper.isRateAskShown=false
            RateDialogHelper.currentActivityName=""
        }else{
            Logger.log("#Rate Not SameActivity , don't resetDialogShowState")
        }
    }


}

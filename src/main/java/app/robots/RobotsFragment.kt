/*
 * Fragment that shows the robot list inside MainActivity. It shares MainViewModel with the host
 * activity and hides the VIP button for VIP users on each resume. ScrollSyncListener keeps a
 * background ScrollView moving with the list. Robot taps go to RoleActivity, with linked ids added
 * for robots in the reward history.
 */
package app.robots

import app.image.Analytics
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import base.BaseFragment
import base.ClickBlocker
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.robot.ui.RobotRoleAdapter
import util.Logger
import util.setOnClick
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainViewModel
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

class RobotsFragment : BaseFragment(),
    RobotRoleAdapter.OnRobotClickListener {

    /**
     * Scoped to the activity's ViewModelStore, so this is the same instance anything else gets
     * when it asks that activity for MainViewModel.
     */
    val viewModel: MainViewModel by ViewModelLazy(
        MainViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras }
    )
    var mainActivity: MainActivity? = null
    var backgroundScroll: ScrollView? = null
    var robotsRecycler: RecyclerView? = null
    var vipButton: AppCompatImageView? = null
    var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast makes the fragment throw if any activity other than MainActivity hosts it.
        mainActivity = requireActivity() as MainActivity
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume so the button follows VIP status changes made while the
        // fragment was paused.
        vipButton?.visibility = if (viewModel.isVip()) View.GONE else View.VISIBLE
        // The flag is cleared only when the event is actually logged. If analytics is disabled or
        // the application instance is null, a later resume can still log it.
        if (firstResume && AppApplication.instance?.analyticsDisabled == false) {
            firstResume = false
            Analytics.logEvent("main_robots_show")
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_robots

    override fun initData(activity: FragmentActivity) {
        val statusColor = Color.parseColor("#000000")
        try {
            activity.window?.statusBarColor = statusColor
            if (activity.window != null) {
                // Clearing only the light-status-bar bit keeps the other UI flags and makes the
                // status icons draw light against the black bar.
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    override fun initView(activity: FragmentActivity) {
        vipButton = findView<AppCompatImageView>(R.id.iv_toolbar_vip)
        robotsRecycler = findView<RecyclerView>(R.id.rv_robots)
        backgroundScroll = findView<ScrollView>(R.id.sc_background)
        // The !! means the layout must contain sc_background.
        backgroundScroll!!.setOnTouchListener(ClickBlocker())

        robotsRecycler?.apply {
            this@RobotsFragment.mainActivity?.let {
                adapter = RobotRoleAdapter(it, this@RobotsFragment)
            } ?: return
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addOnScrollListener(ScrollSyncListener(this@RobotsFragment))
        }

        val historyButton = findView<View>(R.id.iv_toolbar_history)
        setOnClick(historyButton, OpenHistoryAction(this))
        setOnClick(findView<View>(R.id.iv_toolbar_vip), OpenIapAction(this))
    }

    override fun onRobotClick(robotId: Long) {
        // Both branches need mainActivity and do nothing without it; only the plain branch sets a
        // custom transition.
        if (viewModel.settings.getRewardHistoryIds().contains(robotId)) {
            val activity = mainActivity ?: return
            // Linked robots open the role page together with their linked ids.
            val robotData: List<Long> = viewModel.historyRoleIdMap.value?.get(robotId) ?: ArrayList()
            val intent = Intent(activity, RoleActivity::class.java)
            intent.putExtra("robot_id", robotId)
            intent.putExtra("el_rpi", robotId)
            intent.putExtra("el_lmi", robotData.toLongArray())
            intent.putExtra("eb_ifo", true)
            activity.startActivity(intent)
        } else {
            val activity = mainActivity ?: return
            val intent = Intent(activity, RoleActivity::class.java)
            intent.putExtra("robot_id", robotId)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.anim_chat_activity_in,
                R.anim.anim_home_activity
            )
        }
    }

    companion object {
        const val initialFlag = 0
    }
}

package app.robots.history

import base.BaseFragment
import androidx.core.content.ContextCompat
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.Analytics
import util.setOnClick
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryViewModel
import open.chat.gpt.aichat.bot.free.app.page.history.robots.RobotsHistoryViewModel
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import xg.DeleteConfirmDialog
import chat.history.HistoryAdapter

class RobotsHistoryFragment : BaseFragment(), HistoryAdapter.ItemListener {

    val robotsViewModel: RobotsHistoryViewModel by activityViewModels()

    val historyViewModel: HistoryViewModel by activityViewModels()

    private var emptyView: View? = null

    private var recyclerView: RecyclerView? = null

    var tipView: AppCompatTextView? = null

    var adapter: HistoryAdapter? = null

    private var activity: HistoryActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = requireActivity() as HistoryActivity
    }

    override fun getLayoutId(): Int = R.layout.fragment_robots_history

    override fun initData(context: FragmentActivity) {
        val activity = activity ?: return
        adapter = HistoryAdapter(activity, this)
    }

    override fun initView(context: FragmentActivity) {
        emptyView = findView(R.id.cl_empty)
        recyclerView = findView(R.id.rv_history) as RecyclerView?
        tipView = findView(R.id.tv_delete) as AppCompatTextView?

        findView(R.id.ll_try_topic).setOnClick {
            val activity = activity ?: return@setOnClick
            MainActivity.Launcher.start(activity, MainActivity.PageType.ROBOTS)
            Analytics.logEvent("History", "robots_start_click")
            activity.finish()
        }

        tipView?.setOnClick {
            val activity = activity ?: return@setOnClick
            DeleteConfirmDialog(activity, DeleteDialogListener(this)).apply {
                k()
                show()
            }
        }

        recyclerView?.run {
            adapter = this@RobotsHistoryFragment.adapter
            layoutManager = LinearLayoutManager(requireContext())
        }


        robotsViewModel.historyList.observe(this) {
            adapter?.apply {
                dataList.clear()
                dataList.addAll(it)
                notifyDataSetChanged()
            }

            val isEmpty = robotsViewModel.historyList.value?.isEmpty() ?: true

            emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
            recyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE

            historyViewModel.totalCount.i(it.size)
        }

        historyViewModel.editMode.observe(this) {
            tipView?.visibility = if (it) View.VISIBLE else View.GONE
            adapter?.apply {
                selectMode = it
                notifyDataSetChanged()
            }
            if (!it) {
                robotsViewModel.clearSelection()
            }
            adapter?.notifyDataSetChanged()
        }

        robotsViewModel.selectionMode.observe(this) {
            adapter?.notifyDataSetChanged()
        }

        robotsViewModel.selectedIndex.observe(this) {
            historyViewModel.selectedCount.i(it)
            if (it == null || it != 0) {
                tipView?.run {
                    backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_white_text_F5FAFF))
                    isClickable = true
                }
            } else {
                tipView?.run {
                    backgroundTintList =
                        ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_white_edit_hint_text_4DF5FAFF))
                    isClickable = false
                }
            }
        }
    }

    override fun onItemClick(position: Int) {
        adapter?.apply {
            robotsViewModel.historyList.value?.let {
                it[position].isSelected = it[position].isSelected.not()
            }
            notifyItemChanged(position, robotsViewModel.historyList.value?.get(position)?.isSelected ?: false)
        }
        robotsViewModel.selectedIndex.i(robotsViewModel.historyList.value?.count { it.isSelected }
            ?: 0)
    }

    override fun onItemSelected(position: Int, robotId: Long, secondId: Long) {
        robotsViewModel.historyList.value?.let {
            val list = it[position]
            val questionIds = list.messageIds ?: return
            start(activity ?: return, robotId, secondId, questionIds)
        }
    }

    private fun start(activity: Activity, robotId: Long, secondId: Long, contentIds: List<Long>) {
        val intent = Intent(activity, RoleActivity::class.java)
        intent.putExtra("robot_id", robotId)
        intent.putExtra("el_rpi", secondId)
        intent.putExtra("el_lmi", contentIds.toLongArray())
        intent.putExtra("eb_ifo", true)
        intent.putExtra("eb_ifh", true)
        activity.startActivity(intent)
    }
}

/*
 * Shows the third guide page: a gradient-coloured title above a vertical list of four robot roles,
 * each row fading and rising in after a delay set by its position. The inner adapter builds its
 * entries from createRobotsList, resolves each role's name through RoleResolver from the entry id,
 * and switches the hot-flag background and arrow image for right-to-left locales. Showing is
 * reported through Analytics.logShow in initData and through the host's reportEvent on the first
 * resume of each fragment instance.
 */
package app.guide2

import locale.LocaleUtil
import android.animation.AnimatorSet
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import anim.AnimationHelper
import base.BaseFragment
import navigation.GuideState
import app.image.Analytics
import app.image.GradientText
import app.image.RoleResolver
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

class GuidePage3Fragment : BaseFragment() {
    var guideState: GuideState? = null
    private val animationHelper = AnimationHelper()
    /**
     * Guards reportEvent so guide3_show goes out once per fragment instance.
     */
    private var firstShow = true
    override fun onResume() {
        super.onResume()
        if (firstShow) {
            firstShow = false
            (activity as? GuideAb2Activity)?.reportEvent("guide3_show")
        }
    }

    override fun getLayoutId() = R.layout.fragment_guide_b_page_3
    override fun initData(host: FragmentActivity) {
        // Stage 4 and flag false are used until guideState is assigned.
        val stage = guideState?.getGuideType() ?: 4
        Analytics.logShow(stage, "guide3_show", guideState?.getGuideFlag() ?: false)
    }

    override fun initView(host: FragmentActivity) {
        val tvTitle = requireView().findViewById<TextView>(R.id.tv_title)
        // Same single-green fill as the other guide titles, since both gradient stops share one
        // colour.
        tvTitle.text = GradientText.applyGradient(
            getString(2131820847),
            intArrayOf(
                host.getColor(R.color.color_green_FF06CE9E),
                host.getColor(R.color.color_green_FF06CE9E),
            ),
            floatArrayOf(0f, 1f)
        )
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = RobotsAdapter(recyclerView.context)
        // The divider is added only when the drawable resolves; if getDrawable returns null, the
        // list has no separators at all.
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(recyclerView.context, R.drawable.shape_guide_divider_vertical)?.let {
            dividerItemDecoration.setDrawable(it)
            recyclerView.addItemDecoration(dividerItemDecoration)
        }
    }


    /**
     * id selects the role name via RoleResolver, robotImage is the drawable resource shown in
     * iv_role, robotDescription is text that is already resolved, and showHot toggles the hot-flag
     * group.
     */
    private data class RobotsEntity(val id: Int, val robotImage: Int, val robotDescription: String, val showHot: Boolean)

    /**
     * Returns a fresh list of the same four entries in a fixed order, ids 1, 2, 7 and 6, with only
     * the first two marked hot. The adapter indexes it by adapter position, so the order here is
     * the display order.
     */
    private fun createRobotsList(context: Context): ArrayList<RobotsEntity> {
        val list = ArrayList<RobotsEntity>()
        list.add(RobotsEntity(1, 2131165508, context.getString(2131820629), true))
        list.add(RobotsEntity(2, 2131165503, context.getString(2131820619), true))
        list.add(RobotsEntity(7, 2131165505, context.getString(2131820627), false))
        list.add(RobotsEntity(6, 2131165510, context.getString(2131820623), false))
        return list
    }

    /**
     * Declared inner so it can use the fragment's layoutInflater, animationHelper and
     * createRobotsList.
     */
    inner class RobotsAdapter(private val context: Context) : RecyclerView.Adapter<RobotsAdapter.RobotViewHolder>() {
        /**
         * This list sizes the adapter, but onBindViewHolder reads a second list built by the same
         * call. Both must come from the same unchanging createRobotsList for positions to line up.
         */
        private val robots = createRobotsList(context)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RobotViewHolder {
            val view = layoutInflater.inflate(R.layout.item_robots_role, parent, false)
            return RobotViewHolder(view)
        }

        override fun getItemCount() = robots.size

        override fun onBindViewHolder(holder: RobotViewHolder, position: Int) {
            val context = context
            val robotsList = createRobotsList(context)
            val animatorSet = AnimatorSet()
            // Made transparent first so the row stays invisible during its delay. Every bind,
            // including a rebind after scrolling, replays the entrance.
            holder.itemView.alpha = 0f
            val robotData = robotsList[position]
            // Stagger of 333 ms per row after a 250 ms lead: position 0 starts at 250 ms, and
            // position 3 at 250 + 999 = 1249 ms.
            val delay = 250 + (333) * position

            // Visibility is set in both branches, so a recycled holder never keeps the hot flag
            // from a previous row.
            holder.hotFlagGroup.visibility = when (robotData.showHot) {
                true -> {
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }
            if (holder.hotFlagGroup.visibility == View.VISIBLE) {
                // Direction comes from the locale returned by LocaleUtil, not from the view's own
                // layout direction.
                val isRtl = TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL
                val bgRes = when (isRtl) {
                    true -> R.drawable.shape_robot_hot_rtl
                    false -> R.drawable.shape_robot_hot
                }
                holder.hotFlagText.setBackgroundResource(bgRes)
            }
            // The Int id is widened to Long for RoleResolver.
            holder.roleName.text = RoleResolver.getRoleById(context, robotData.id.toLong())
            holder.roleImage.setImageResource(robotData.robotImage)
            holder.roleContent.text = robotData.robotDescription
            // Mirrors the arrow horizontally so it points the other way in right-to-left locales.
            if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL) {
                holder.arrowImage.scaleX = -1f
            }
            val itemView = holder.itemRoot
            // dp_30 in pixels is the distance passed to moveUp for this row.
            val dp30px = itemView.resources.getDimensionPixelSize(R.dimen.dp_30).toFloat()

            // Fade and move both last 333 ms and are held back by the position-based delay,
            // counted from when this per-item set starts.
            animatorSet.play(animationHelper.viewFadeInAnim(itemView).setDuration(333))
                .with(animationHelper.moveUp(itemView, dp30px).setDuration(333)).after(delay.toLong())
            animatorSet.start()
        }

        inner class RobotViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            // 定义 ViewHolder 里包含的控件
            val itemRoot = itemView
            /**
             * A ConstraintLayout Group applies its visibility to every view it references, so one
             * assignment shows or hides the whole hot flag.
             */
            val hotFlagGroup: Group = itemView.findViewById(R.id.group_hot_flag)
            val hotFlagText: TextView = itemView.findViewById(R.id.tv_role_hot_flag)
            val roleImage: AppCompatImageView = itemView.findViewById(R.id.iv_role)
            val roleName: AppCompatTextView = itemView.findViewById(R.id.tv_role_name)
            val roleContent: AppCompatTextView = itemView.findViewById(R.id.tv_role_content)
            val arrowImage: AppCompatImageView = itemView.findViewById(R.id.iv_role_arrow)

        }
    }
}

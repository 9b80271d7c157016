/*
 * Shows the fifth guide page, which logs a show event and titles the page with gradient text. It
 * also lists four fixed roles in a vertical RecyclerView. RobotsAdapter takes its item count from
 * createRobotList at construction. onBindViewHolder builds that same list again for the row's
 * data. Each bound row starts invisible, then fades in and slides up after a delay that grows with
 * its position. The rows therefore appear one after another from the top.
 */
package app.guide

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
import open.chat.gpt.aichat.bot.free.app.R
import androidx.core.content.ContextCompat
import anim.AnimationHelper
import navigation.GuideState
import app.image.Analytics
import app.image.GradientText
import app.image.RoleResolver
import base.BaseFragment

class GuideFivePageFragment : BaseFragment() {

    /**
     * Read only in onPageShow; when it is null the event falls back to guide type 4 and flag
     * false.
     */
    var settings: GuideState? = null

    /**
     * One helper shared by the animators of every row this fragment binds.
     */
    val animHelper = AnimationHelper()

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_a_page_5
    }

    /**
     * Runs on each page show, so the "guide5_show" event can be logged more than once per
     * fragment.
     */
    override fun onPageShow(activity: FragmentActivity) {
        Analytics.logEvent(
            settings?.getGuideType() ?: 4,
            "guide5_show",
            settings?.getGuideFlag() ?: false
        )
    }

    override fun initView(activity: FragmentActivity) {

        // Both gradient stops use the same colour, at positions 0 and 1.
        requireView().findViewById<TextView>(R.id.tv_title).text = GradientText.applyGradient(
            // title about immersive chats with AI characters
            text = getString(2131820847),
            colors = intArrayOf(
                activity.getColor(R.color.color_green_FF06CE9E),
                activity.getColor(R.color.color_green_FF06CE9E)
            ),
            positions = floatArrayOf(0f, 1f)
        )

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = LinearLayoutManager(
                context
            )
            this.adapter = RobotsAdapter(this.context)
        }.also {
            val divider = DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL)
            // The divider is added only when the drawable resolves; if getDrawable returns null,
            // the list gets no divider at all, not a default one.
            ContextCompat.getDrawable(it.context, R.drawable.shape_guide_divider_vertical)?.let { drawable ->
                divider.setDrawable(drawable)
                it.addItemDecoration(divider)
            }
        }
    }

    inner class RobotsAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Built once when the adapter is created and used only for getItemCount; it fixes the row
         * count at four.
         */
        private val robots = createRobotList(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater
                .inflate(R.layout.item_robots_role, parent, false)

            return RobotViewHolder(view)
        }

        override fun getItemCount(): Int {
            return robots.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val context = context

            // Rebuilt on every bind. robots[position] matches the field list only because
            // createRobotList always adds the same entries in the same order.
            val robots = createRobotList(context)

            val animSet = AnimatorSet()

            // The row is hidden before the delayed animation starts. A recycled row that was
            // already visible also restarts its reveal.
            holder.itemView.alpha = 0f

            val toShowRobot = robots[position]
            // Staggers rows by position: row 0 waits 250 ms, row 1 583 ms, row 3 250 + 3 × 333 =
            // 1249 ms.
            val delay = 250 + position * 333L
            (holder as RobotViewHolder).also {

                val showHot = toShowRobot.showHot
                // Only entries with showHot set, the first two in the list, show the hot flag.
                it.hotFlagGroup.visibility = if (showHot) View.VISIBLE else View.GONE
                if (it.hotFlagGroup.visibility == View.VISIBLE) {
                    // In a right-to-left locale the flag gets its mirrored background shape.
                    val bgId = if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL) {
                        R.drawable.shape_robot_hot_rtl
                    } else {
                        R.drawable.shape_robot_hot
                    }
                    it.hotFlagText.setBackgroundResource(bgId)
                }
                // The role name comes from the entry's id, widened to Long. For example, the
                // fitness entry resolves id 7L.
                val robotRole = RoleResolver.getRoleById(context, toShowRobot.id.toLong())
                it.roleName.text = robotRole

                it.roleImage.setImageResource(toShowRobot.robotImage)

                it.roleContent.text = toShowRobot.robotDescription

                // Mirrors the arrow horizontally so it points the other way in right-to-left
                // layouts.
                if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(context)) == View.LAYOUT_DIRECTION_RTL) {
                    it.arrowIcon.scaleX = -1f
                }
            }

            // 渐显+上移
            val distance = holder.rootView.resources.getDimensionPixelSize(R.dimen.dp_30).toFloat()
            // Fade-in and move-up both last 333 ms and start together once the delay passes. The
            // slide distance is dp_30 in pixels.
            animSet.play(
                animHelper.viewFadeInAnim(holder.rootView)
                    .setDuration(333)
            ).with(
                animHelper.moveUp(holder.rootView, distance)
                    .setDuration(333)
            ).after(delay)

            // Started on every bind, so a row scrolled back into view replays its reveal.
            animSet.start()
        }

        /**
         * Looks up the row's child views once, so binding does not search the layout again.
         */
        inner class RobotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val rootView = itemView

            val hotFlagGroup: Group = itemView.findViewById(R.id.group_hot_flag)
            val hotFlagText: TextView = itemView.findViewById(R.id.tv_role_hot_flag)
            val roleImage: AppCompatImageView = itemView.findViewById(R.id.iv_role)
            val roleName: AppCompatTextView = itemView.findViewById(R.id.tv_role_name)
            val roleContent: AppCompatTextView = itemView.findViewById(R.id.tv_role_content)
            val arrowIcon: AppCompatImageView = itemView.findViewById(R.id.iv_role_arrow)
        }

    }

    /**
     * id is the key passed to RoleResolver. robotImage is a drawable resource id, and
     * robotDescription is text already resolved from resources.
     */
    data class RobotsEntity(
        val id: Int,
        val robotImage: Int,
        val robotDescription: String,
        val showHot: Boolean
    )

    /**
     * Returns a new list of four entries on each call, in the order ids 1, 2, 7, 6, not sorted by
     * id. A Context is needed to resolve the description strings.
     */
    fun createRobotList(context: Context): ArrayList<RobotsEntity> {
        val robots = ArrayList<RobotsEntity>()

        // girlfriend character
        robots.add(
            RobotsEntity(
                id = 1,
                robotImage = 2131165508,
                robotDescription = context.getString(2131820629),
                showHot = true
            )
        )
        // boyfriend character
        robots.add(
            RobotsEntity(
                id = 2,
                robotImage = 2131165503,
                robotDescription = context.getString(2131820619),
                showHot = true
            )
        )

        // fitness character
        robots.add(
            RobotsEntity(
                id = 7,
                robotImage = 2131165505,
                robotDescription = context.getString(2131820627),
                showHot = false
            )
        )

        // counselor character
        robots.add(
            RobotsEntity(
                id = 6,
                robotImage = 2131165510,
                robotDescription = context.getString(2131820623),
                showHot = false
            )
        )

        return robots
    }
}

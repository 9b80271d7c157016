/*
 * Shows a fixed list of eight chat roles in a RecyclerView and reports which role was tapped. The
 * list is built once, when the adapter is created, using strings read from the activity. Row order
 * follows that list, not the ids: position 0 holds id 1 and position 2 holds id 7. Each bind sets
 * the hot flag from hotIds, chooses a direction-specific background and fills the icon, name and
 * description. In right-to-left locales the arrow is mirrored. The role name is looked up by
 * RoleResolver from the id, and a tap sends that id, widened to Long, to the OnRobotClickListener
 * given to the constructor.
 */
package app.robot.ui

import android.text.TextUtils.getLayoutDirectionFromLocale
import android.view.View
import android.view.View.LAYOUT_DIRECTION_RTL
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import locale.LocaleUtil.getLocale
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import rolemodel.RoleInfo
import app.image.RoleResolver

/**
 * The activity supplies strings, the layout inflater, the locale and the RoleResolver lookup, so
 * the adapter must not outlive it.
 */
internal class RobotRoleAdapter(private val activity: MainActivity, private val onClickRobotsListener: OnRobotClickListener) : RecyclerView.Adapter<RobotRoleAdapter.RoleViewHolder>() {
    // Each role: id, icon, description, first message
    private val robots = arrayListOf(
        // girlfriend
        RoleInfo(
            1,
            2131165508,
            activity.getString(2131820629),
            activity.getString(2131820628),
        ),

        // boyfriend
        RoleInfo(
            2,
            2131165503,
            activity.getString(2131820619),
            activity.getString(2131820618)
        ),

        // master
        RoleInfo(
            7,
            2131165505,
            activity.getString(2131820631),
            activity.getString(2131820630)
        ),

        // counselor
        RoleInfo(
            6,
            2131165510,
            activity.getString(2131820623),
            activity.getString(2131820622)
        ),

        // translator
        RoleInfo(
            5,
            2131165509,
            activity.getString(2131820633),
            activity.getString(2131820632)
        ),

        // doctor
        RoleInfo(
            8,
            2131165506,
            activity.getString(2131820625),
            activity.getString(2131820624)
        ),

        // fitness
        RoleInfo(
            4,
            2131165507,
            activity.getString(2131820627),
            activity.getString(2131820626)
        ),

        // chef
        RoleInfo(
            3,
            2131165504,
            activity.getString(2131820621),
            activity.getString(2131820620)
        ),
    )

    // Robot ids that show the hot flag
    private val hotIds = arrayListOf(1, 2, 7)
    override fun getItemCount(): Int {
        // Always eight, the size of the fixed list.
        return robots.size
    }

    override fun onBindViewHolder(holder: RoleViewHolder, position: Int) {
        // If the row view has no context, the method returns before binding anything.
        val context = holder.itemView.context ?: return
        val robot = robots[position]
        // The check uses the role id, not the position: ids 1, 2 and 7 sit at positions 0, 1 and
        // 2, so the first three rows show the flag.
        val isHot = hotIds.contains(robot.id)
        // Visibility is set on every bind, both shown and hidden, so a recycled row does not keep
        // the previous role's flag.
        holder.hotFlag.isVisible = isHot
        if (holder.hotFlag.isVisible) {
            // The direction comes from the locale returned by getLocale for the row's context, not
            // from the view's own layout direction.
            val layoutDirection = getLayoutDirectionFromLocale(getLocale(context))
            if (layoutDirection == LAYOUT_DIRECTION_RTL) {
                // A separate background shape is used for right-to-left layouts.
                holder.hotFlagTextView.setBackgroundResource(R.drawable.shape_robot_hot_rtl)
            } else {
                holder.hotFlagTextView.setBackgroundResource(R.drawable.shape_robot_hot)
            }
        }
        holder.iconImageView.setImageResource(robot.avatarRes)
        // The displayed name comes from RoleResolver by id, not from the RoleInfo entry; the Int
        // id is widened to Long for that call.
        val newRoleName = RoleResolver.getRoleById(activity, robot.id.toLong())
        holder.roleNameTextView.text = newRoleName
        holder.descriptionTextView.text = robot.description

        val layoutDirection = getLayoutDirectionFromLocale(getLocale(activity))
        // The arrow is flipped horizontally so it points the other way in right-to-left layouts.
        if (layoutDirection == LAYOUT_DIRECTION_RTL) {
            holder.arrowIcon.scaleX = -1F
        }

        // The lambda captures this row's role, so tapping position 2 reports id 7.
        holder.itemView.setOnClickListener {
            onClickRobotsListener.onRobotClick(robot.id.toLong())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleViewHolder {
        val inflater = activity.layoutInflater
        // attachToRoot is false because RecyclerView attaches row views itself; the parent is
        // given only for layout parameters.
        val view = inflater.inflate(R.layout.item_robots_role, parent, false)
        return RoleViewHolder(view)
    }

    /**
     * Views are looked up once per inflated row, so binding does no further findViewById calls.
     */
    inner class RoleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A ConstraintLayout Group shows and hides all of its referenced views together, so one
         * visibility change covers the whole hot badge.
         */
        val hotFlag: Group = itemView.findViewById(R.id.group_hot_flag)
        val hotFlagTextView: TextView = itemView.findViewById(R.id.tv_role_hot_flag)
        val iconImageView: AppCompatImageView = itemView.findViewById(R.id.iv_role)
        val roleNameTextView: AppCompatTextView = itemView.findViewById(R.id.tv_role_name)
        val descriptionTextView: AppCompatTextView = itemView.findViewById(R.id.tv_role_content)
        val arrowIcon: AppCompatImageView = itemView.findViewById(R.id.iv_role_arrow)
    }

    interface OnRobotClickListener {
        /**
         * The id passed is the role id from the list, as a Long, not the adapter position.
         */
        fun onRobotClick(robotId: Long)
    }

    /**
     * Returns the same listener object that was passed to the constructor.
     */
    val listener: OnRobotClickListener get() = onClickRobotsListener
}

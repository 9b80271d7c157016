/*
 * Displays chat history entries in a RecyclerView, with a role title and icon, a secondary line, a
 * timestamp and, in selection mode, checked and unchecked icons for each row. The owner fills
 * dataList, sets selectMode and notifies the adapter. A full bind redraws the whole row, while a
 * partial bind with a "true" or "false" payload only animates the icon swap and changes the
 * background. One AnimatorSet is shared by all rows, so a new swap or any full bind ends a swap
 * that is still playing. Clicks go to ItemListener, and selectMode decides which callback fires.
 */
package chat.history

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.image.RoleResolver
import util.setOnClick
import history.HistoryItem
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import time.TimeFormatter

/**
 * When listener is null, row clicks do nothing.
 */
class HistoryAdapter(
    val activity: HistoryActivity,
    val listener: ItemListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater

    /**
     * Both bind methods and getItemCount read this list by position; callers change it directly
     * and must notify the adapter themselves.
     */
    val dataList = ArrayList<HistoryItem>()
    /**
     * Only read while binding, so a change reaches a row on its next full bind; it controls
     * whether the selection layout shows and which click callback fires.
     */
    var selectMode = false
    /**
     * Captured once at construction and passed unchanged to TimeFormatter for every row.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Holds the latest icon swap and stays null until the first selection payload arrives.
     */
    private var animatorSet: AnimatorSet? = null

    init {
        layoutInflater = LayoutInflater.from(activity)
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the
     * hierarchy again.
     */
    class HistoryViewHolder(val itemView1: View) : RecyclerView.ViewHolder(itemView1) {
        var itemContainer: View
        var firstText: AppCompatTextView
        var secondText: AppCompatTextView
        var timeText: AppCompatTextView
        var selectLayout: View
        var selectedIcon: AppCompatImageView
        var unselectedIcon: AppCompatImageView
        var roleIcon: AppCompatImageView

        init {
            itemContainer = itemView1.findViewById(R.id.cl_chat_item)
            firstText = itemView1.findViewById(R.id.tv_first)
            secondText = itemView1.findViewById(R.id.tv_second)
            timeText = itemView1.findViewById(R.id.tv_chat_time)
            selectLayout = itemView1.findViewById(R.id.cl_select)
            selectedIcon = itemView1.findViewById(R.id.iv_select_sel)
            unselectedIcon = itemView1.findViewById(R.id.iv_select_drf)
            roleIcon = itemView1.findViewById(R.id.iv_role_history)
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HistoryViewHolder) {
            // Ending the shared swap first makes its ScaleResetListener hide the outgoing icon and
            // restore full scale on the icons it was animating, so a recycled row cannot keep a
            // half-scaled icon.
            if (animatorSet != null && animatorSet!!.isRunning) {
                animatorSet!!.end()
            }
            val historyModel = dataList[position]
            var title = RoleResolver.getRoleById(activity, historyModel.id)
            holder.firstText.text = title
            // 根据不同的id选择不同的图标
            val iconResId: Int = when (historyModel.id) {
                // Ids 2 through 8 each map to their own drawable, and any other id, such as 0 or
                // 1, gets the else drawable.
                2L -> 2131165503
                3L -> 2131165504
                4L -> 2131165507
                5L -> 2131165509
                6L -> 2131165510
                7L -> 2131165505
                8L -> 2131165506
                else -> 2131165508
            }

            holder.roleIcon.setImageResource(iconResId)

            val secondText = holder.secondText
            // Types 6 and 8 show a fixed string with the literal "<u>" and "</u>" markers stripped
            // out, and type 6 also fills its placeholder with an emoji.
            if (historyModel.type == 6) {
                var string = activity.getString(2131820674, "🥲")
                string = string.replace("<u>", "")
                secondText.text = string.replace("</u>", "")
            } else if (historyModel.type == 8) {
                var string = activity.getString(2131820613)
                string = string.replace("<u>", "")
                secondText.text = string.replace("</u>", "")
            } else {
                // Other types show a fixed string when there is exactly one message id and the
                // stored summary otherwise, which includes an empty list.
                secondText.text = if (historyModel.messageIds.size == 1) {
                    activity.getString(2131820673)
                } else {
                    historyModel.summary
                }
            }

            // 设置时间文本
            holder.timeText.text =
                TimeFormatter.formatTime(activity, true, startTime, historyModel.time)

            // 显示或隐藏选择布局
            val selectVis = if (selectMode) View.VISIBLE else View.GONE
            holder.selectLayout.visibility = selectVis
            // 显示或隐藏选择图标
            holder.selectedIcon.visibility =
                if (historyModel.selected) View.VISIBLE else View.GONE
            // Exactly one of the two icons is visible, following historyModel.selected, which also
            // picks the background below.
            holder.unselectedIcon.visibility =
                if (historyModel.selected) View.GONE else View.VISIBLE

            val cView = holder.itemContainer
            // Selected rows use their own drawable with the tint cleared so its colors show, while
            // unselected rows get a rounded shape tinted dark; the partial bind repeats these two
            // cases.
            if (historyModel.selected) {
                // 如果被选中，设置背景为选中背景，并移除背景Tint
                val shape = ContextCompat.getDrawable(activity, R.drawable.shape_color_6606ce9e_to_667effe0_r24)
                cView.background = shape
                cView.backgroundTintList = null
            } else {
                // 如果未被选中，设置背景为未选中背景，并设置背景Tint
                val shape = ContextCompat.getDrawable(activity,R.drawable.shape_bg_r24)
                cView.background = shape
                val color = ContextCompat.getColor(activity, R.color.color_black_chat_bg_1B1C1E)
                cView.backgroundTintList = ColorStateList.valueOf(color)
            }
            // 设置点击事件监听器
            if (selectMode) {
                // The position is read at click time, so the index stays current after items move,
                // and a click on a holder with no position is dropped.
                holder.itemView.setOnClick {
                    val index = holder.adapterPosition
                    if (index != RecyclerView.NO_POSITION) listener?.onItemClick(index)
                }
            } else {
                // This callback gets the position from bind time, together with the item's id and
                // extra.
                holder.itemView.setOnClick {
                    listener?.onItemSelected(position, historyModel.id, historyModel.extra)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            layoutInflater.inflate(R.layout.item_history_robot, parent, false)
        return HistoryViewHolder(view)
    }

    /**
     * Runs when the adapter is notified with a payload; with no payload it falls back to the full
     * bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isEmpty()) {
            // 没有负载信息，执行完整绑定
            onBindViewHolder(holder, position)
        } else {
            if (holder !is HistoryViewHolder) {
                return
            }

            // 从负载中提取选中状态信息
            val payload = payloads[0].toString()
            // Only the first payload is read, through toString, so a Boolean true and the string
            // "true" both select; any value other than "true" or "false" leaves the row unchanged.
            val isSelected = payload == "true"

            if (isSelected) {
                // The unchecked icon shrinks while the checked one grows, and the listener hides
                // the unchecked icon once the swap stops.
                animateSwap(holder.unselectedIcon, holder.selectedIcon)

                // 如果被选中，设置背景为选中背景，并移除背景Tint
                val shape = ContextCompat.getDrawable(activity, R.drawable.shape_color_6606ce9e_to_667effe0_r24)
                val cView = holder.itemContainer
                cView.background = shape
                cView.backgroundTintList = null
            } else if (payload == "false") {
                animateSwap(holder.selectedIcon, holder.unselectedIcon)

                val shape = ContextCompat.getDrawable(activity,R.drawable.shape_bg_r24)
                val cView = holder.itemContainer
                cView.background = shape
                cView.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.color_black_chat_bg_1B1C1E))
            }
        }
    }

    /**
     * Plays three stages in order. First both views scale for 250 ms, the outgoing one from 1 to 0
     * and the incoming one from 0 to 1. Then the incoming view goes 1 → 1.05 → 0.95 over 330 ms
     * and settles 0.95 → 1.02 → 1 over 670 ms, about 1250 ms in all. Both arguments are cast to
     * AppCompatImageView for the listener.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun animateSwap(unSelectedView: View, selectedView: View) {
        // 如果之前的动画集合还在运行，则结束该动画
        if (animatorSet?.isRunning == true) {
            animatorSet?.end()
        }
        // 创建一个新的 AnimatorSet 实例，用于管理动画的播放顺序和组合
        animatorSet = AnimatorSet()

        // 创建三个 AnimatorSet 实例，用于管理不同阶段的动画效果
        val out = AnimatorSet()
        val bounceInAnimSet1 = AnimatorSet()
        val bounceInAnimSet2 = AnimatorSet()

        // 定义缩小动画
        val outAnimX = ObjectAnimator.ofFloat(unSelectedView, "scaleX", 1f, 0f)
        val outAnimY = ObjectAnimator.ofFloat(unSelectedView, "scaleY", 1f, 0f)

        // 定义放大动画
        val inAnimX = ObjectAnimator.ofFloat(selectedView, "scaleX", 0f, 1f)
        val inAnimY = ObjectAnimator.ofFloat(selectedView, "scaleY", 0f, 1f)

        // 定义弹入效果动画
        val bounceInAnimX1 = ObjectAnimator.ofFloat(selectedView, "scaleX", 1f, 1.05f, 0.95f)
        val bounceInAnimY1 = ObjectAnimator.ofFloat(selectedView, "scaleY", 1f, 1.05f, 0.95f)
        val bounceInAnimX2 = ObjectAnimator.ofFloat(selectedView, "scaleX", 0.95f, 1.02f, 1f)
        val bounceInAnimY2 = ObjectAnimator.ofFloat(selectedView, "scaleY", 0.95f, 1.02f, 1f)

        // 设置动画持续时间
        outAnimX.duration = 250
        outAnimY.duration = 250
        inAnimX.duration = 250
        inAnimY.duration = 250

        bounceInAnimX1.duration = (130 + 200)        // 共330
        bounceInAnimY1.duration = (130 + 200)        // 共330

        bounceInAnimX2.duration = (500 + 130 + 40)   // 共670
        bounceInAnimY2.duration = (500 + 130 + 40)   // 共670

        // 将多个 ObjectAnimator 添加到 AnimatorSet 中，实现同时播放
        out.play(outAnimX).with(outAnimY).with(inAnimX).with(inAnimY)
        bounceInAnimSet1.play(bounceInAnimX1).with(bounceInAnimY1)
        bounceInAnimSet2.play(bounceInAnimX2).with(bounceInAnimY2)

        // 将三个 AnimatorSet 按顺序串联播放
        animatorSet?.playSequentially(out, bounceInAnimSet1, bounceInAnimSet2)

        // 添加动画监听器
        animatorSet?.addListener(ScaleResetListener(unSelectedView as AppCompatImageView, selectedView as AppCompatImageView))

        // 启动动画
        animatorSet?.start()

        // 设置目标视图为可见
        unSelectedView.visibility = View.VISIBLE
        // Both views are made visible so the outgoing icon can be seen shrinking and the incoming
        // one growing; the listener hides the outgoing icon afterwards.
        selectedView.visibility = View.VISIBLE
    }

    /**
     * Runs the same reset whether the swap finishes or is cut short, so no icon stays at a partial
     * scale.
     */
    private class ScaleResetListener(private val firstView: AppCompatImageView, private val secondView: AppCompatImageView) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            resetViewProperties()
        }

        override fun onAnimationCancel(animation: Animator) {
            resetViewProperties()
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        // 处理重置视图属性的逻辑
        private fun resetViewProperties() {
            // firstView is the outgoing icon, so after every swap only the incoming icon stays
            // visible, and both are at scale 1.
            firstView.visibility = View.GONE
            firstView.scaleX = 1.0f
            firstView.scaleY = 1.0f
            secondView.scaleX = 1.0f
            secondView.scaleY = 1.0f
        }
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * onItemSelected fires outside selection mode and onItemClick inside it.
     */
    interface ItemListener {
        fun onItemSelected(pos: Int, id: Long, extra: Long)
        fun onItemClick(pos: Int)
    }
}

/*
 * Shows each ChatItem in dataList as a card with two message previews, role-based icons and
 * colours, a relative time and select-mode checkboxes. A full bind fills every view from the item.
 * The payload overload reads a "true" or "false" payload, animates the swap between the two
 * checkbox icons through animateSwitch and leaves the text alone. All rows share runningAnimator,
 * so a new switch or any full bind first ends the animation already in progress, and
 * ResetAnimatorListener then restores scale and hides the outgoing icon. Taps go to
 * ItemActionListener with the holder's adapter position at the moment of the click.
 */
package historyadapter

import util.setOnClick
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import time.TimeFormatter
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import zf.ChatItem

class HistoryChatAdapter(
    val activity: HistoryActivity,
    val listener: ItemActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(activity)
    val dataList: ArrayList<ChatItem> = ArrayList()
    /**
     * This time is taken once, when the adapter is built, and every row passes it to TimeFormatter
     * as the reference time. Relative times therefore do not move forward while this adapter
     * lives.
     */
    val createdTime = System.currentTimeMillis()

    /**
     * Only one AnimatorSet exists for all rows, so starting a switch on one row ends any switch
     * still playing on another.
     */
    var runningAnimator: AnimatorSet? = null
    /**
     * This flag is read only at bind time, so changing it affects a row only when that row is
     * bound again.
     */
    var selectMode: Boolean = false

    /**
     * The first 250 ms shrink firstView from 1 to 0 while secondView grows from 0 to 1. Then
     * secondView wobbles 1→1.05→0.95 over 330 ms and settles 0.95→1.02→1 over 670 ms, 1250 ms in
     * total. Both views must be AppCompatImageView, because they are cast for the listener.
     */
    fun animateSwitch(firstView: View, secondView: View) {
        // end() jumps to the final values and fires onAnimationEnd, so the earlier pair of icons
        // is reset before the new set replaces it.
        if (runningAnimator?.isRunning == true) {
            runningAnimator?.end()
        }

        runningAnimator = AnimatorSet()

        val shrinkSet = AnimatorSet()
        val expandSet = AnimatorSet()
        val expandScaleSet = AnimatorSet()

        val shrinkAnimatorX = ObjectAnimator.ofFloat(firstView, "scaleX", 1f, 0f)
        val shrinkAnimatorY = ObjectAnimator.ofFloat(firstView, "scaleY", 1f, 0f)

        val expandAnimatorX = ObjectAnimator.ofFloat(secondView, "scaleX", 0f, 1f)
        val expandAnimatorY = ObjectAnimator.ofFloat(secondView, "scaleY", 0f, 1f)

        val expandScaleAnimatorX = ObjectAnimator.ofFloat(secondView, "scaleX", 1f, 1.05f, 0.95f)
        val expandScaleAnimatorY = ObjectAnimator.ofFloat(secondView, "scaleY", 1f, 1.05f, 0.95f)

        val expandScaleAnimatorX2 = ObjectAnimator.ofFloat(secondView, "scaleX", 0.95f, 1.02f, 1f)
        val expandScaleAnimatorY2 = ObjectAnimator.ofFloat(secondView, "scaleY", 0.95f, 1.02f, 1f)

        shrinkAnimatorX.duration = 250L
        shrinkAnimatorY.duration = 250L
        expandAnimatorX.duration = 250L
        expandAnimatorY.duration = 250L
        expandScaleAnimatorX.duration = 330L
        expandScaleAnimatorY.duration = 330L
        expandScaleAnimatorX2.duration = 670L
        expandScaleAnimatorY2.duration = 670L

        // All four animators start together, so the shrink and the grow overlap during the same
        // 250 ms.
        shrinkSet.play(shrinkAnimatorX).with(shrinkAnimatorY).with(expandAnimatorX).with(expandAnimatorY)

        expandScaleSet.play(expandScaleAnimatorX).with(expandScaleAnimatorY)
        expandSet.play(expandScaleAnimatorX2).with(expandScaleAnimatorY2)

        // Each stage starts only after the previous one finishes: crossover, then overshoot, then
        // settle.
        runningAnimator?.playSequentially(shrinkSet, expandScaleSet, expandSet)

        runningAnimator?.addListener(
            ResetAnimatorListener(
                firstView as AppCompatImageView,
                secondView as AppCompatImageView
            )
        )
        runningAnimator?.start()


        // Both icons are made visible right after start so both can be drawn during the crossover.
        // The listener later sets firstView to GONE.
        firstView.visibility = View.VISIBLE
        secondView.visibility = View.VISIBLE
    }

    /**
     * Receives the adapter position of the tapped row. Which method is called depends on
     * selectMode at bind time.
     */
    interface ItemActionListener {
        fun onItemClick(index: Int)
        fun onItemLongClick(index: Int)
    }

    class ResetAnimatorListener(
        private val firstView: AppCompatImageView,
        private val secondView: AppCompatImageView
    ) : android.animation.Animator.AnimatorListener {
        override fun onAnimationStart(animation: android.animation.Animator) {}

        override fun onAnimationEnd(animation: android.animation.Animator) {
            // 在动画完成后重置状态
            resetViews()
        }

        override fun onAnimationCancel(animation: android.animation.Animator) {
            // 在动画被取消时也重置状态
            resetViews()
        }

        override fun onAnimationRepeat(animation: android.animation.Animator) {

        }

        /**
         * Restores scale 1 on both icons so a recycled holder never keeps a scale of 0. Only
         * firstView is hidden, which leaves secondView as the visible icon.
         */
        private fun resetViews() {
            firstView.visibility = View.GONE

            firstView.scaleX = 1f
            firstView.scaleY = 1f

            secondView.scaleX = 1f
            secondView.scaleY = 1f

        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChatViewHolder) {
            // Ending the shared animator here runs its reset on whatever pair it was animating,
            // even if that pair belongs to another row.
            if (runningAnimator?.isRunning == true) {
                runningAnimator?.end()
            }

            // first 拼接本地数据
            val chatItemData = dataList[position]
            val context = activity
            // Types 6 and 8 take their text from string resources with the <u> and </u> tags
            // removed so the markup is not shown as text. Any other type shows firstContent
            // unchanged.
            when (chatItemData.firstType) {
                6 -> {
                    val fullString = context.getString(2131820674, "\uD83E\uDD72")
                    val cleanUrlString = fullString.replace(oldValue = "<u>", newValue = "").replace(oldValue = "</u>", newValue = "")

                    holder.firstText.text = cleanUrlString
                }

                8 -> {
                    val fullString = context.getString(2131820613)
                    val cleanUrlString = fullString.replace(oldValue = "<u>", newValue = "").replace(oldValue = "</u>", newValue = "")

                    holder.firstText.text = cleanUrlString
                }

                else -> {
                    holder.firstText.text = chatItemData.firstContent
                }
            }
            // Role 1 gets the dimmer supplement colour and the user icon. Every other role gets
            // the brighter text colour and the other icon.
            holder.firstText.setTextColor(
                if (chatItemData.firstRole == 1) ContextCompat.getColor(context, R.color.color_white_supplement_text_99F5FAFF) else ContextCompat.getColor(context, 
                    R.color.color_white_text_F5FAFF
                )
            )
            holder.firstIcon.setImageResource(
                if (chatItemData.firstRole == 1) R.drawable.ic_history_user else R.drawable.ic_g
            )

            // second 拼接本地数据
            when (chatItemData.secondType) {
                // The second message uses the same type mapping, colour and icon rules as the
                // first, applied to the second fields.
                6 -> {
                    val fullString = context.getString(2131820674, "\uD83E\uDD72")
                    val cleanUrlString = fullString.replace(oldValue = "<u>", newValue = "").replace(oldValue = "</u>", newValue = "")

                    holder.secondText.text = cleanUrlString
                }

                8 -> {
                    val fullString = context.getString(2131820613)
                    val cleanUrlString = fullString.replace(oldValue = "<u>", newValue = "").replace(oldValue = "</u>", newValue = "")

                    holder.secondText.text = cleanUrlString
                }

                else -> {
                    holder.secondText.text = chatItemData.secondContent
                }
            }
            holder.secondText.setTextColor(
                if (chatItemData.secondRole == 1) ContextCompat.getColor(context, R.color.color_white_supplement_text_99F5FAFF) else ContextCompat.getColor(context, 
                    R.color.color_white_text_F5FAFF
                )
            )
            holder.secondIcon.setImageResource(
                if (chatItemData.secondRole == 1) R.drawable.ic_history_user else R.drawable.ic_g
            )

            // Formats the item's time against createdTime rather than the current clock.
            holder.timeText.text = TimeFormatter.formatTime(activity, true, createdTime, chatItemData.time)
            // 选择模式
            holder.selectArea.visibility = if (selectMode) View.VISIBLE else View.GONE
            // Exactly one of the two icons is visible, based on selected. A full bind therefore
            // corrects any icon state left by an interrupted animation.
            holder.selectedIcon.visibility = if (chatItemData.selected) View.VISIBLE else View.GONE
            holder.deselectedIcon.visibility = if (!chatItemData.selected) View.VISIBLE else View.GONE

            // The selected background is a drawable with its tint cleared. The unselected
            // background is tinted with the chat background colour. The payload overload applies
            // the same pair of settings.
            if (chatItemData.selected) {
                holder.chatItem.background = ContextCompat.getDrawable(activity, R.drawable.shape_color_6606ce9e_to_667effe0_r24)
                holder.chatItem.backgroundTintList = null
            } else {
                holder.chatItem.background = ContextCompat.getDrawable(activity, R.drawable.shape_bg_r24)
                holder.chatItem.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.color_black_chat_bg_1B1C1E))
            }

            // A new click handler is set on every bind. In select mode a tap reports onItemClick,
            // and otherwise the same tap reports onItemLongClick. A position of NO_POSITION, as
            // for a row being removed, is ignored.
            if (selectMode) {
                holder.itemView.setOnClick {
                    val index = holder.adapterPosition
                    if (index != RecyclerView.NO_POSITION) listener?.onItemClick(index)
                }
            } else {
                holder.itemView.setOnClick {
                    val index = holder.adapterPosition
                    if (index != RecyclerView.NO_POSITION) listener?.onItemLongClick(index)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_history_chat, parent, false)
        return ChatViewHolder(view)
    }

    /**
     * An empty payload list means a full bind. Otherwise only payloads[0] is checked, and any
     * value other than "true" or "false" changes nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            // 如果没有 payloads，则调用 onBindViewHolder 进行完整绑定
            onBindViewHolder(holder, position)
        } else if (holder is ChatViewHolder) {
            // 有 payloads，处理部分局部更新
            if (payloads[0].toString() == "true") {
                // 选中状态：执行第二个动画并设置选中 view
                animateSwitch(holder.deselectedIcon, holder.selectedIcon)
                // The background switches at once while the icons are still animating.
                holder.chatItem.background = ContextCompat.getDrawable(activity, R.drawable.shape_color_6606ce9e_to_667effe0_r24)
                holder.chatItem.backgroundTintList = null

            } else if (payloads[0].toString() == "false") {
                // 取消选中状态：执行第二个动画并取消 view 的选中状态
                animateSwitch(holder.selectedIcon, holder.deselectedIcon)
                // These are the same unselected background and tint as in the full bind, applied
                // here without rebinding the text.
                holder.chatItem.background = ContextCompat.getDrawable(activity, R.drawable.shape_bg_r24)
                holder.chatItem.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.color_black_chat_bg_1B1C1E))
            }
        }

    }


    /**
     * Looks up every child view once per inflated row, so binds never call findViewById.
     */
    inner class ChatViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val chatItem: View = rootView.findViewById(R.id.cl_chat_item)

        val firstIcon: AppCompatImageView = rootView.findViewById(R.id.iv_first)
        val firstText: AppCompatTextView = rootView.findViewById(R.id.tv_first)

        val secondIcon: AppCompatImageView = rootView.findViewById(R.id.iv_second)
        val secondText: AppCompatTextView = rootView.findViewById(R.id.tv_second)

        val timeText: AppCompatTextView = rootView.findViewById(R.id.tv_chat_time)

        val selectArea: View = rootView.findViewById(R.id.cl_select)
        val selectedIcon: AppCompatImageView = rootView.findViewById(R.id.iv_select_sel)
        val deselectedIcon: AppCompatImageView = rootView.findViewById(R.id.iv_select_drf)

    }
}

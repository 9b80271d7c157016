/*
 * Shows a list of selectable feedback reasons, each row displaying the reason text and one of two
 * icons for its selected state. Binding reads each ReasonItem's selected flag, and a per-row
 * ReasonClickListener toggles that flag, swaps the icons through animateSwap and notifies the
 * optional listener. One AnimatorSet is shared by all rows, so starting a swap or binding a row
 * first finishes any swap still running, snapping its views to their end state.
 */
package feedback

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.R

/**
 * The items list is held by reference, not copied, so selection changes made by clicks are visible
 * through the same list the caller passed in.
 */
class ReasonAdapter(val items: ArrayList<ReasonItem>, listener: OnReasonSelectedListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The single swap animation shared across every row; it stays null until the first click.
     */
    var animator: AnimatorSet? = null

    val listener: OnReasonSelectedListener? = listener

    /**
     * Builds a new list on each call with the items whose selected flag is true, in list order;
     * the list is empty when nothing is selected.
     */
    fun getSelectedItems(): ArrayList<ReasonItem> {
        val selectedItems = ArrayList<ReasonItem>()
        for (item in items) {
            if (item.selected) {
                selectedItems.add(item)
            }
        }
        return selectedItems
    }

    interface OnReasonSelectedListener {
        fun onReasonSelected(item: ReasonItem)
    }

    fun animateSwap(
        fromView: View,
        toView: View
    ) {
        // Ending the previous set runs its end listener, which hides its old view and resets
        // scales, so two swaps never overlap.
        animator?.end()
        animator = AnimatorSet()

        val hide = AnimatorSet()
        val show = AnimatorSet()
        val bounce = AnimatorSet()
        val hideX = ObjectAnimator.ofFloat(fromView, "scaleX", 1f, 0f)
        val hideY = ObjectAnimator.ofFloat(fromView, "scaleY", 1f, 0f)
        val showX = ObjectAnimator.ofFloat(toView, "scaleX", 0f, 1f)
        val showY = ObjectAnimator.ofFloat(toView, "scaleY", 0f, 1f)
        val bounceX = ObjectAnimator.ofFloat(toView, "scaleX", 1f, 1.05f, 0.95f)
        val bounceY = ObjectAnimator.ofFloat(toView, "scaleY", 1f, 1.05f, 0.95f)
        val settleX = ObjectAnimator.ofFloat(toView, "scaleX", 0.95f, 1.02f, 1f)
        val settleY = ObjectAnimator.ofFloat(toView, "scaleY", 0.95f, 1.02f, 1f)

        hideX.duration = 250
        hideY.duration = 250
        showX.duration = 250
        showY.duration = 250
        bounceX.duration = 330
        bounceY.duration = 330
        settleX.duration = 670
        settleY.duration = 670

        // Phase one (250 ms) shrinks fromView to zero while growing toView from zero at the same
        // time; bounce (330 ms) then pushes toView to 1.05 and down to 0.95, and the last set (670
        // ms) lifts it to 1.02 and back to 1, each starting where the previous ended, for 1250 ms
        // in total.
        hide.play(hideX).with(hideY).with(showX).with(showY)
        bounce.play(bounceX).with(bounceY)
        show.play(settleX).with(settleY)

        animator?.playSequentially(hide, bounce, show)
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // no op
            }

            // Whether the set finishes or is cancelled, fromView ends hidden and both views return
            // to full scale, so a recycled row starts from normal size.
            override fun onAnimationEnd(animator: Animator) {
                fromView.visibility = View.GONE
                fromView.scaleX = 1f
                fromView.scaleY = 1f
                toView.scaleX = 1f
                toView.scaleY = 1f
            }

            override fun onAnimationCancel(animator: Animator) {
                fromView.visibility = View.GONE
                fromView.scaleX = 1f
                fromView.scaleY = 1f
                toView.scaleX = 1f
                toView.scaleY = 1f
            }

            override fun onAnimationRepeat(animator: Animator) {
                // no op
            }
        })

        animator?.start()

        // Both icons stay visible while the set runs; fromView is hidden only by the listener once
        // it ends.
        fromView.visibility = View.VISIBLE
        toView.visibility = View.VISIBLE
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ReasonViewHolder
        // A rebind may reuse views that are still animating, so the running swap is forced to its
        // end state before visibilities are set from the item.
        if (animator?.isRunning == true) {
            animator?.end()
        }
        val item = items[position]
        holder.reasonText.text = holder.reasonText.context.getString(item.reasonResId)
        val selected = item.selected
        holder.iconSelected.visibility =
            if (selected) View.VISIBLE else View.GONE
        holder.iconDeselected.visibility =
            if (selected) View.GONE else View.VISIBLE
        if (selected) {
            holder.reasonText
                .setTextColor(ContextCompat.getColor(holder.reasonText.context, R.color.fbl_color_reason_select))
        } else {
            holder.reasonText
                .setTextColor(ContextCompat.getColor(holder.reasonText.context, R.color.fbl_color_reason_unselect))
        }
        // A new listener on each bind ties the click to this item and holder, so a recycled view
        // never toggles a previously bound item.
        holder.itemView
            .setOnClickListener(ReasonClickListener(item, this, holder))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fbl_layout_adapter_reason, parent, false)
        return ReasonViewHolder(view)
    }

    inner class ReasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconSelected: ImageView = itemView.findViewById(R.id.iv_select_sel)
        val iconDeselected: ImageView = itemView.findViewById(R.id.iv_select_drf)
        val reasonText: TextView = itemView.findViewById(R.id.tv_reason)
    }
}

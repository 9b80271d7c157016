/*
 * Handles a tap on a reason row: animates the icon swap away from the current state, recolours the
 * text to match the new state, flips the item's selected flag, then notifies the adapter's
 * listener.
 */
package feedback

import android.view.View
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.R

class ReasonClickListener(
    val item: ReasonItem,
    val adapter: ReasonAdapter,
    val holder: ReasonAdapter.ReasonViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = item
        val adapter = adapter
        val holder = holder

        val velocity = item.selected
        val text = holder.reasonText
        val iconSelected = holder.iconSelected
        val iconDeselected = holder.iconDeselected

        if (velocity) {
            adapter.animateSwap(iconSelected, iconDeselected)
            text.setTextColor(ContextCompat.getColor(text.context, R.color.fbl_color_reason_unselect))
        } else {
            adapter.animateSwap(iconDeselected, iconSelected)
            text.setTextColor(ContextCompat.getColor(text.context, R.color.fbl_color_reason_select))
        }

        // The flag is flipped only after the visuals are updated from the old value, so the
        // listener receives the item in its new state.
        item.selected = !item.selected
        adapter.listener?.onReasonSelected(item)
    }
}

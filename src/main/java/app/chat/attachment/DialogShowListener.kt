/*
 * Makes the photo design bottom sheet open at full height when shown, by finding its sheet
 * container and setting the expanded state with collapse skipped. The DialogInterface argument is
 * ignored in favour of the stored dialog.
 */
package app.chat.attachment

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import open.chat.gpt.aichat.bot.free.app.R

class DialogShowListener(val dialog: PhotoDesignDialog) :
    DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val bottomSheet = this.dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // If the layout holds no design_bottom_sheet view, the sheet keeps its default behaviour.
        bottomSheet?.let {
            val bottomBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomBehavior.skipCollapsed = true
            bottomBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}

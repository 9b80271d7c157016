/*
 * Bottom-sheet dialog for choosing an image aspect ratio and an image style. Construction inflates
 * the layout, installs DialogShowListener so it opens expanded, highlights the ratio passed in,
 * and wires the four ratio buttons. It also fills the style list from an ImageStyleAdapter built
 * around the selected style, and gives the save button a PhotoDesignSaveAction holding this
 * dialog. ratio is a 1-based value (1 to 4) that selectRatio keeps in step with the highlighted
 * button.
 */
package app.chat.attachment

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import util.setOnClick
import com.google.android.material.bottomsheet.BottomSheetDialog
import open.chat.gpt.aichat.bot.free.app.R

class PhotoDesignDialog(
    activity: FragmentActivity,
    val dismissible: Boolean,
    var ratio: Int,
    selected: ImageStyle,
    val callback: DismissCallback
) : BottomSheetDialog(activity, R.style.BottomDialogStyle) {
    /**
     * Assigned once in init from the constructor argument.
     */
    val activity: Activity
    /**
     * Only set near the end of init, so reading it earlier in construction throws.
     */
    lateinit var adapter: ImageStyleAdapter

    init {
        this.activity = activity
        setContentView(R.layout.dialog_photo_design)
        setOnShowListener(
            DialogShowListener(
                this
            )
        )
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        if (ivClose != null) {
            setOnClick(ivClose) { dismiss() }
        }
        val ivRatio11 = findViewById<ImageView>(R.id.iv_ratio_1_1)
        val ivRatio169 = findViewById<ImageView>(R.id.iv_ratio_16_9)
        val ivRatio43 = findViewById<ImageView>(R.id.iv_ratio_4_3)
        val ivRatio32 = findViewById<ImageView>(R.id.iv_ratio_3_2)
        // listOfNotNull drops missing views, so positions in ivs match the four buttons only when
        // all four are found.
        val ivs = listOfNotNull(ivRatio11, ivRatio169, ivRatio43, ivRatio32)
        // Highlight the button of the ratio passed in
        when (ratio - 1) {
            0 -> selectRatio(1, ivs, 0)
            1 -> selectRatio(2, ivs, 1)
            2 -> selectRatio(3, ivs, 2)
            3 -> selectRatio(4, ivs, 3)
        }
        if (ivRatio11 != null) {
            // The 1:1 button selects inline, while the other three buttons get handler objects
            // built with this dialog and the shared button list.
            setOnClick(ivRatio11) { selectRatio(1, ivs, 0) }
        }
        if (ivRatio169 != null) {
            setOnClick(ivRatio169,
                ApplyImageStyle2(
                    this,
                    ivs
                )
            )
        }
        if (ivRatio43 != null) {
            setOnClick(ivRatio43,
                ApplyImageStyle3(
                    this,
                    ivs
                )
            )
        }
        if (ivRatio32 != null) {
            setOnClick(ivRatio32,
                ApplyImageStyle4(
                    this,
                    ivs
                )
            )
        }
        // Built before the list is looked up, so selectedIndex is available for the scroll call.
        adapter = ImageStyleAdapter(selected)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_style)
        if (recyclerView != null) {
            recyclerView.scrollToPosition(adapter.selectedIndex)
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter)
        }

        val saveButton = findViewById<TextView>(R.id.btn_save)
        if (saveButton != null) {
            setOnClick(saveButton,
                PhotoDesignSaveAction(
                    this
                )
            )
        }
    }

    /**
     * Stores the 1-based ratio, then paints the button at the 0-based index as selected and resets
     * every other button. For example, selectRatio(2, ivs, 1) sets ratio to 2 and highlights the
     * second button; callers pass index as ratio minus one.
     */
    fun selectRatio(ratio: Int, ivs: List<ImageView?>, index: Int) {
        this.ratio = ratio
        for ((i, iv) in ivs.withIndex()) {
            if (iv != null) {
                if (i == index) {
                    iv.setBackgroundResource(R.drawable.shape_iap2_selected_bg)
                    // Clears the tint so the selected background drawable shows in its own
                    // colours, instead of keeping the tint set on unselected buttons.
                    iv.setBackgroundTintList(null)
                } else {
                    iv.setBackgroundResource(R.drawable.shape_bg_r16)
                    iv.setBackgroundTintList(iv.getContext().getColorStateList(R.color.color_green_FF1B1C1E))
                }
            }
        }
    }

    interface DismissCallback {
        fun onClose()
    }

    /**
     * Held on the class, not per dialog, so every instance reads and writes the same defaultStyle
     * and columnCount.
     */
    companion object {
        var defaultStyle: ImageStyle = ImageStyle.DEFAULT
        var columnCount: Int = 1
    }
}

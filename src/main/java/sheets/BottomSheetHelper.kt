package sheets

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import open.chat.gpt.aichat.bot.free.app.R

// Bottom-sheet helpers: the callback a sheet's button runs before the sheet is dismissed
object BottomSheetHelper {
    fun interface Callback {
        fun onClicked()
    }

    // The feedback screen's photo-source sheet (camera / gallery / cancel), its navigation bar in the given colour
    @JvmStatic
    fun createDialog(activity: Activity, navigationBarColor: Int): BottomSheetDialog {
        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(R.layout.fbl_dialog_select_photo)
        dialog.window?.navigationBarColor = navigationBarColor
        return dialog
    }
}

package dialog

// Once the dialog is measured: when it is taller than maxHeight, its list gives up the extra height
class MeasuredHeightRunnable(val dialog: OptionsDialog, val maxHeight: Int, val measuredHeight: Int) : Runnable {
    override fun run() {
        val list = dialog.recyclerView ?: return
        if (measuredHeight <= maxHeight) return
        val params = list.layoutParams ?: return
        params.height = (list.measuredHeight - (measuredHeight - maxHeight)).coerceAtLeast(0)
        list.layoutParams = params
    }
}

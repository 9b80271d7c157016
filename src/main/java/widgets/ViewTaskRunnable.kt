package widgets

import android.view.View
import android.widget.TextView

// Posted after a pop-up is laid out: sizes [box] to the text it holds. [kind] is the case the caller picks (19: pop-up text box)
class ViewTaskRunnable(private val kind: Int, private val text: TextView, private val box: View) : Runnable {
    override fun run() {
        if (kind != 19) return
        val params = box.layoutParams ?: return
        val wanted = text.width + box.paddingLeft + box.paddingRight
        if (params.width == wanted) return
        params.width = wanted
        box.layoutParams = params
    }
}

/*
 * A ClickableSpan that runs the given lambda on tap. Its link styling comes from super, with only
 * the underline turned off afterward.
 */
package app.image

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class NoUnderlineClickSpan(
    private val onClickAction: () -> Unit
) : ClickableSpan() {

    override fun onClick(widget: View) {
        onClickAction() // Perform the action
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false // Disable underline
    }
}

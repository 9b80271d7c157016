/*
 * A ConstraintLayout that clips its children to a rounded rectangle the size of the view. Changing
 * radius triggers a redraw with the new corners.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RoundView(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr) {

    var radius: Float = 16f
        set(value) {
            field = value
            // Redraws so the next dispatchDraw clips with the new corner size.
            invalidate()
        }

    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        val rect = RectF()
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.run {
            // Radius is given in dp and converted to whole pixels
            path.addRoundRect(
                rect,
                (radius * context.resources.displayMetrics.density + 0.5).toInt().toFloat(),
                (radius * context.resources.displayMetrics.density + 0.5).toInt().toFloat(),
                Path.Direction.CW
            )
            // The clip is set before the children are drawn, so they never paint past the rounded
            // corners. Example: radius 16 at density 2.75 gives 44.5, which becomes 44 px.
            clipPath(path)
        }
        super.dispatchDraw(canvas)
    }
}

/*
 * Clips a ConstraintLayout and all its children to a rounded rectangle whose corner radius is
 * given in dp.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

class RoundView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * Corner radius in dp; setting it invalidates the view so the clip is redrawn.
     */
    var radius: Float = 16f
        set(value) {
            field = value
            invalidate()
        }

    override fun dispatchDraw(canvas: Canvas) {
        val path = Path()
        val rectF = RectF()
        rectF.set(0F, 0F, width.toFloat(), height.toFloat())
        // Converts dp to pixels, rounding to nearest: 16 at density 2.75 gives 44.5, which
        // truncates to 44.
        val path1 = ((radius * context.resources.displayMetrics.density) + 0.5).toInt().toFloat()
        val path2 = ((radius * context.resources.displayMetrics.density) + 0.5).toInt().toFloat()
        path.addRoundRect(rectF, path1, path2, Path.Direction.CW)
        // Clipping before super.dispatchDraw confines the children; the view's own background is
        // drawn earlier and is not clipped.
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
    }

}

/*
 * Draws a thin green wavy line across the view's full width at half its height, rebuilding one
 * reused Path from quadratic curves on each draw.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash.guide.b

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class WavyUnderlineView constructor(
    context: Context, attrs: AttributeSet?
) : View(context, attrs, 0) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#06CE9E")
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 1f * resources.displayMetrics.density // 1dp
    }

    private val path = Path()

    /**
     * This is the control-point offset, and a quadratic curve reaches only half of it: at density
     * 2 it is 2.2px, so the crest sits 1.1px off centre.
     */
    private val amplitude = 1.1f * resources.displayMetrics.density // wave height (1.1dp)
    private val wavelength = 4.0f * resources.displayMetrics.density // wavelength (4dp)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        if (width <= 0 || height <= 0) return

        val centerY = height / 2f
        path.reset()

        path.moveTo(0f, centerY)

        var x = 0f
        // The loop runs while x < width, so the path can end up to one wavelength past the right
        // edge: width 100px with an 8px wavelength gives 13 passes ending at 104.
        while (x < width) {
            // Peak
            path.quadTo(x + wavelength / 4f, centerY - amplitude, x + wavelength / 2f, centerY)
            // Valley
            path.quadTo(x + wavelength * 3f / 4f, centerY + amplitude, x + wavelength, centerY)
            x += wavelength
        }

        canvas.drawPath(path, paint)
    }
}

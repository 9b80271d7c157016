/*
 * Draws a shine effect: two translucent diagonal strokes sweep left to right across a pill-shaped
 * area on a looping 1.5-second linear animation. On each frame the strokes go into one offscreen
 * bitmap and the pill into another. Drawing the stroke bitmap onto the pill with an SRC_IN paint
 * keeps only the parts of the strokes that fall inside the pill, and that result is drawn to the
 * view. The animator updates progress and invalidates, and it stops and restarts with the view's
 * attach state.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 绘制光环动画view
 */
class SpotView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Sized from width and height at the first onDraw and reused on every later frame.
     */
    private var spotBitmap: Bitmap? = null
    private var spotCanvas: Canvas? = null

    private var glowBitmap: Bitmap? = null
    private var glowCanvas: Canvas? = null

    /**
     * Measured in view widths, from -1 to 4. With width 300 and height 60, the wide stroke spans x
     * = 300p - 160 to 300p + 100, so it is fully off the right edge once p exceeds about 1.53. The
     * rest of the cycle, up to 4, then acts as a pause between sweeps.
     */
    var progress: Float = 0f
    private val spotPaint = Paint()
    private val glowPaint = Paint()
    private val backgroundPaint = Paint()
    private val maskPaint = Paint()

    init {
        spotPaint.isAntiAlias = true
        // Converts 48 dp to whole pixels by rounding to nearest; for example, density 1.33 gives
        // 63.84 + 0.5, which truncates to 64.
        spotPaint.strokeWidth = (context.resources.displayMetrics.density * 48 + 0.5).toInt().toFloat()
        spotPaint.color = Color.parseColor("#80F5FAFF")


        glowPaint.isAntiAlias = true
        glowPaint.strokeWidth = (context.resources.displayMetrics.density * 12 + 0.5).toInt().toFloat()
        glowPaint.color = Color.parseColor("#80F5FAFF")

        // SRC_IN keeps source pixels only where the destination already has alpha, so the pill
        // acts as the clip shape.
        maskPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        val animator = ValueAnimator.ofFloat(-1f, 4f).apply {
            interpolator = LinearInterpolator()
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
        }
        animator.start()
        // the endless animator holds this view (and its page) while it runs: it runs while the view is attached
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The animator already starts at construction, so the isStarted check avoids
                // restarting one that is still running.
                if (!animator.isStarted) animator.start()
            }

            override fun onViewDetachedFromWindow(v: View) = animator.cancel()
        })
    }

    companion object {
        private const val UNSET = 0
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (spotBitmap == null) {
            spotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        if (spotCanvas == null) {
            spotCanvas = Canvas(spotBitmap!!)
        }
        if (glowBitmap == null) {
            glowBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
        if (glowCanvas == null) {
            glowCanvas = Canvas(glowBitmap!!)
        }
        // Both bitmaps persist between frames, so clearing them stops earlier stroke positions
        // from smearing into this one.
        spotCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        glowCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // A default Paint is opaque, so the pill is fully covered in alpha; a corner radius of
        // height / 2 makes its ends semicircles.
        spotCanvas?.drawRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            height / 2f,
            height / 2f,
            backgroundPaint
        )
        // Runs from below the bottom-left to above the top-right, with 100 px of overshoot so the
        // ends never show inside the view.
        glowCanvas?.drawLine(
            width * progress - height - 100,
            height.toFloat() + 100,
            width * progress + 100,
            -100f,
            spotPaint
        )

        // The thinner stroke sits 0.2 widths ahead of the wide one, in the direction of travel.
        glowCanvas?.drawLine(
            (progress + 0.2f) * width - height - 100,
            height.toFloat() + 100,
            (progress + 0.2f) * width + 100,
            -100f,
            glowPaint
        )
        spotCanvas?.drawBitmap(glowBitmap!!, 0f, 0f, maskPaint)
        // The bitmap is drawn into a separate layer, which is composited back onto the view's
        // canvas at restoreToCount.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawBitmap(spotBitmap!!, 0f, 0f, null)
        canvas.restoreToCount(saveCount)
    }
}

/*
 * Draws an animated shine: a wide and a narrow diagonal stripe sweep left to right again and
 * again, and only their parts inside a pill shape filling the view are shown. An endless animator
 * started in init updates progress and invalidates the view. Each onDraw then rebuilds two
 * offscreen bitmaps from progress. The mask holds the stripes and the layer holds the pill, and an
 * SRC_IN merge cuts the stripes to the pill.
 */
package open.chat.gpt.aichat.bot.free.app.iap.view

import ae.e_2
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

class SpotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    @JvmField
    var wideStrokePaint: Paint? = Paint()
    @JvmField
    var narrowStrokePaint: Paint? = Paint()
    /**
     * Left at Paint defaults (opaque black fill); it only supplies the pill's alpha for the SRC_IN
     * merge, so its color is never drawn.
     */
    @JvmField
    var clipPaint: Paint? = Paint()
    /**
     * Its SRC_IN mode keeps mask pixels only where the layer's pill is opaque and clears all
     * others.
     */
    @JvmField
    var xferPaint: Paint? = Paint()

    /**
     * The bitmaps and canvases are created on the first onDraw at that frame's width and height,
     * then reused.
     */
    @JvmField
    var maskBitmap: Bitmap? = null
    @JvmField
    var maskCanvas: Canvas? = null
    @JvmField
    var layerBitmap: Bitmap? = null
    @JvmField
    var layerCanvas: Canvas? = null

    /**
     * Stripe position in view widths, from -1 to 4. Only about 0 to 1 puts the stripes over the
     * view, and the rest of the range is the pause between sweeps.
     */
    @JvmField
    var progress = 0F

    init {
        e_2.k("", "")
        e_2.k("", "")
        wideStrokePaint?.isAntiAlias = true
        // Converts 48 dp to pixels, rounded to the nearest pixel: at density 2.75, 132 + 0.5
        // truncates to 132.
        wideStrokePaint?.strokeWidth =
            (48 * context.resources.displayMetrics.density + 0.5).toInt().toFloat()
        wideStrokePaint?.color = Color.parseColor(e_2.k("", ""))
        narrowStrokePaint?.isAntiAlias = true
        narrowStrokePaint?.strokeWidth =
            (12 * context.resources.displayMetrics.density + 0.5).toInt().toFloat()
        narrowStrokePaint?.color = Color.parseColor(e_2.k("", ""))
        xferPaint?.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Animations
        val progressAnimator = ValueAnimator.ofFloat(-1F, 4F)
        progressAnimator.interpolator = LinearInterpolator() // Default is AccelerateDecelerate.
        // Five width units in 1500 ms means one view width passes every 300 ms.
        progressAnimator.duration = 1500L // Default is 300.
        progressAnimator.repeatCount = ValueAnimator.INFINITE // Default is 0.
        progressAnimator.repeatMode = ValueAnimator.RESTART // Default is RESTART.
        progressAnimator.addUpdateListener {
            progress = (it.animatedValue as Float) // Next progress.
            invalidate()
        }
        progressAnimator.start()
        // the endless animator holds this view (and its page) while it runs: it runs while the view is attached
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // On first attach the animator from init is already running. This only restarts
                // it, from -1, after a detach has cancelled it.
                if (!progressAnimator.isStarted) progressAnimator.start()
            }

            override fun onViewDetachedFromWindow(v: View) = progressAnimator.cancel()
        })
    }

    /**
     * Suppresses the lint warning about the RectF allocated on every frame.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        wideStrokePaint?.let { wideStrokePaint ->
            narrowStrokePaint?.let { narrowStrokePaint ->
                clipPaint?.let { clipPaint ->
                    xferPaint?.let { xferPaint ->
                        if (layerBitmap == null) {
                            layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        }

                        // Re-useable canvas backed by the bitmap.
                        if (layerCanvas == null) {
                            layerCanvas = Canvas(layerBitmap!!)
                        }

                        if (maskBitmap == null) {
                            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        }

                        if (maskCanvas == null) {
                            maskCanvas = Canvas(maskBitmap!!)
                        }

                        // Both bitmaps are wiped each frame, so stripes from earlier progress
                        // values do not pile up.
                        layerCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        // A corner radius of half the height gives round ends, e.g. height 50
                        // gives radius 25.
                        layerCanvas?.drawRoundRect(
                            RectF(
                                0F,
                                0F,
                                width.toFloat(),
                                height.toFloat()
                            ),
                            (this@SpotView.height / 2F),
                            (this@SpotView.height / 2F),
                            clipPaint
                        )
                        // Two diagonal stripes, later clipped to the rounded rect.
                        maskCanvas?.drawLine(
                            width * progress - this@SpotView.height - 100,
                            this@SpotView.height + 100F,
                            width * progress + 100F,
                            -100F,
                            wideStrokePaint
                        )

                        // Each stripe lies on x + y = width × progress, a 45° line running 100 px
                        // past the top and bottom edges so its ends never show. With width 300 it
                        // meets the top edge at x = 300 × progress. The narrow stripe uses
                        // progress + 0.2, so it runs 60 px ahead.
                        maskCanvas?.drawLine(
                            width * (progress + 0.2F) - this@SpotView.height - 100,
                            this@SpotView.height + 100F,
                            width * (progress + 0.2F) + 100F,
                            -100F,
                            narrowStrokePaint
                        )


                        // The mask is the source and the pill is the destination, so the layer
                        // ends up holding only the stripe segments inside the pill.
                        layerCanvas?.drawBitmap(maskBitmap!!, 0F, 0F, xferPaint)

                        val cnt = canvas.saveLayer(
                            0F,
                            0F,
                            width.toFloat(),
                            height.toFloat(),
                            null
                        ) // Equivalent to the RectF by width and height.
                        canvas.drawBitmap(layerBitmap!!, 0F, 0F, null)

                        canvas.restoreToCount(cnt)
                    }
                }
            }
        }
    }

    companion object {

        const val DEFAULT_STYLE = 0
    }
}

/*
 * Draws the text of a TextView with a linear gradient shader. The colors, optional stop positions
 * and direction come from XML attributes read in init, or from setGradient, and are kept in
 * fields. The shader needs the view's size, so updateGradient builds it only after onSizeChanged
 * has recorded a nonzero width and height. Until then, setGradient only stores the values. Each
 * rebuild puts the shader on the view's paint and sets an opaque white text color.
 */
package com.solrelix.chatgpt.commonlib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.solrelix.chatgpt.commonlib.R
import gradient.GradientDirection

class GradientTextView(context: Context, attrs: AttributeSet?) : 
    AppCompatTextView(context, attrs, android.R.attr.textViewStyle) {

    /**
     * Holds the most recently built shader, which is also assigned to paint.shader.
     */
    private var gradient: LinearGradient? = null
    private var colors: IntArray = intArrayOf()
    private var direction: GradientDirection = GradientDirection.LEFT_TO_RIGHT
    /**
     * When null, LinearGradient spaces the colors evenly; when set, its size equals the size of
     * colors.
     */
    private var positions: FloatArray? = null
    /**
     * Both sizes start at 0, so updateGradient does nothing until the first layout reports a size.
     */
    private var viewWidth = 0
    private var viewHeight = 0

    init {
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.GradientTextView)
            val colorsString = array.getString(0)
            val positionsString = array.getString(2)
            val directionInt = array.getInt(1, 0)
            val underline = array.getBoolean(3, false)
            if (underline) {
                paint.flags = paint.flags or android.graphics.Paint.UNDERLINE_TEXT_FLAG
            }
            direction = GradientDirection.entries.find { entry -> entry.value == directionInt } ?: GradientDirection.LEFT_TO_RIGHT

            if (colorsString != null) {
                // Colors are separated by "|", and entries that Color.parseColor rejects are
                // dropped. For example, "#FF0000|bad|#0000FF" yields 2 colors.
                val colorList = colorsString.split("|").mapNotNull {
                    try {
                        Color.parseColor(it.trim())
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                }
                colors = colorList.toIntArray()
            }

            if (positionsString != null) {
                val posList = positionsString.split("|").mapNotNull {
                    try {
                        // Each value is clamped to 0..1, and entries that do not parse are
                        // dropped. For example, "0|0.5|1.4" becomes [0, 0.5, 1].
                        it.trim().toFloat().coerceIn(0f, 1f)
                    } catch (e: NumberFormatException) {
                        null
                    }
                }
                positions = posList.toFloatArray()
            }

            // Dropping a bad entry can leave the counts unequal. LinearGradient rejects arrays of
            // different lengths, so mismatched positions are discarded and the stops become even.
            if (positions != null && colors.size != positions!!.size) {
                positions = null
            }

            // Apply the gradient loaded from XML
            if (colors.size >= 2) {
                // With fewer than 2 valid colors, no gradient is applied, and the text keeps its
                // normal color.
                setGradient(colors, positions, direction)
            }
            array.recycle()
        }
    }

    /**
     * Sets the gradient colors, positions, and direction.
     * Does nothing when there are fewer than 2 colors.
     * Positions are used only when their size matches the colors, clamped to 0.0..1.0.
     */
    fun setGradient(colors: IntArray, positions: FloatArray? = null, direction: GradientDirection) {
        // A gradient needs at least 2 colors
        if (colors.size < 2) return

        this.colors = colors
        // The caller's colors array is stored as is, not copied. Positions are kept only as a
        // clamped copy.
        this.positions = if (positions != null && positions.size == colors.size) {
            positions.map { it.coerceIn(0f, 1f) }.toFloatArray()
        } else {
            null
        }
        this.direction = direction

        // If the view has no size yet, this call has no effect, and onSizeChanged applies the
        // stored values later.
        updateGradient()
        invalidate()
    }

    /**
     * Updates the gradient based on the current configuration.
     */
    private fun updateGradient() {
        if (viewWidth > 0 && viewHeight > 0 && colors.size >= 2) {
            // In RTL layouts, horizontal components flip. For example, LEFT_TO_RIGHT on a view 200
            // px wide runs from x=200 to x=0.
            val ltr = layoutDirection != LAYOUT_DIRECTION_RTL
            val startX: Float
            val startY: Float
            val endX: Float
            val endY: Float

            when (direction) {
                GradientDirection.LEFT_TO_RIGHT -> {
                    startX = if (ltr) 0f else viewWidth.toFloat()
                    startY = 0f
                    endX = if (ltr) viewWidth.toFloat() else 0f
                    endY = 0f
                }
                GradientDirection.RIGHT_TO_LEFT -> {
                    startX = if (ltr) viewWidth.toFloat() else 0f
                    startY = 0f
                    endX = if (ltr) 0f else viewWidth.toFloat()
                    endY = 0f
                }
                // The vertical directions use x=0 for both ends and ignore layout direction.
                GradientDirection.TOP_TO_BOTTOM -> {
                    startX = 0f
                    startY = 0f
                    endX = 0f
                    endY = viewHeight.toFloat()
                }
                GradientDirection.BOTTOM_TO_TOP -> {
                    startX = 0f
                    startY = viewHeight.toFloat()
                    endX = 0f
                    endY = 0f
                }
                GradientDirection.DIAGONAL_TL_TO_BR -> {
                    startX = if (ltr) 0f else viewWidth.toFloat()
                    startY = 0f
                    endX = if (ltr) viewWidth.toFloat() else 0f
                    endY = viewHeight.toFloat()
                }
                GradientDirection.DIAGONAL_TR_TO_BL -> {
                    startX = if (ltr) viewWidth.toFloat() else 0f
                    startY = 0f
                    endX = if (ltr) 0f else viewWidth.toFloat()
                    endY = viewHeight.toFloat()
                }
            }

            // CLAMP repeats the end colors past the gradient line. This covers text areas beyond
            // the computed endpoints.
            gradient = LinearGradient(
                startX, startY, endX, endY,
                colors, positions, Shader.TileMode.CLAMP
            )

            paint.shader = gradient
            paint.alpha = 255 // Ensure full opacity
            setTextColor(Color.WHITE) // Set a neutral text color to ensure gradient is visible
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Let the default drawing handle the rest with our gradient
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient is rebuilt only when the size actually changes, since its endpoints depend
        // on width and height.
        if (w != oldw || h != oldh) {
            viewWidth = w
            viewHeight = h
            // The size is recorded even without colors, so that a later setGradient call can build
            // the shader immediately.
            if (colors.size >= 2) {
                updateGradient()
            }
        }
    }
}

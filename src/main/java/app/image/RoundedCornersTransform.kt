/*
 * A Glide transformation that redraws a bitmap into a pooled ARGB_8888 bitmap of the output size,
 * with rounded corners and a stroked border. The disk cache key, equals and hashCode are all built
 * from the same radius, stroke width and color. As a result, Glide treats two instances with equal
 * values as the same transformation.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

// Custom BitmapTransformation for rounded corners
class RoundedCornersTransform(
    private val radius: Float,
    private val strokeWidth: Float,
    private val strokeColor: Int,
): BitmapTransformation() {

    /**
     * The key starts with fixed ID bytes and then adds each parameter as a string, so a change to
     * any parameter produces a distinct cached result.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(radius.toString().toByteArray())
        messageDigest.update(strokeWidth.toString().toByteArray())
        messageDigest.update(strokeColor.toString().toByteArray())
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        // Alpha is needed so the area outside the rounded corners stays transparent.
        bitmap.setHasAlpha(true)

        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        // Create paint for border
        val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = this@RoundedCornersTransform.strokeWidth
        }

        val width = outWidth.toFloat()
        val height = outHeight.toFloat()

        // Outer rect for the image, inset rect for the border
        val rect = RectF(0f, 0f, width, height)
        // A stroke is centered on its path, so the border rect is inset by half the stroke width.
        // With stroke 4 on a 100×100 output, the rect runs from 2 to 98 and the full 4px line
        // stays inside the bitmap.
        val roundedRect = RectF(
            strokeWidth / 2,
            strokeWidth / 2,
            width - strokeWidth / 2,
            height - strokeWidth / 2
        )

        // Draw the image with rounded corners
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        canvas.drawRoundRect(rect, radius, radius, paint)

        // Draw the border
        canvas.drawRoundRect(roundedRect, radius, radius, borderPaint)

        return bitmap
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RoundedCornersTransform) {
            return false
        }
        return radius == other.radius && strokeWidth == other.strokeWidth && strokeColor == other.strokeColor
    }

    /**
     * This mixes the same three fields that equals compares, so equal transforms hash alike.
     */
    override fun hashCode(): Int {
        // Seeded with a fixed constant
        var result = java.lang.Float.floatToIntBits(radius) + 670287233
        result = 31 * result + java.lang.Float.floatToIntBits(strokeWidth)
        result = 31 * result + strokeColor
        return result
    }

    private companion object {
        /**
         * Fixed bytes put at the front of every disk cache key to identify this transformation
         * type.
         */
        private val ID_BYTES = "open.chat.gpt.aichat.bot.free.app".toByteArray()
    }
}

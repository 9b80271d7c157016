/*
 * Image view that composites its image offscreen to round each corner separately, fill an optional
 * background behind it and tint the result with a foreground color. Three bitmaps the size of the
 * view hold the state: maskBitmap holds an opaque rounded rectangle, contentBitmap receives the
 * image, and outputBitmap is where the layers combine before one copy to the screen. onSizeChanged
 * creates the bitmaps, or onDraw does so lazily; onDetachedFromWindow recycles them, and
 * onAttachedToWindow recreates them when a size is known. Radius setters rebuild only the mask,
 * because the other two bitmaps do not depend on the corners.
 */
package open.chat.gpt.aichat.bot.free.app.commonlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import open.chat.gpt.aichat.bot.free.app.R;

public class RoundedForegroundImageView extends AppCompatImageView {
    /**
     * Full-view rectangle shared by the mask path, the background path and the tint rectangle; it
     * is set only in onSizeChanged.
     */
    public final RectF bounds;
    public final Paint foregroundPaint;
    public final Paint backgroundPaint;
    public final Paint maskPaint;
    public final Paint clearPaint;
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;
    public int foregroundColor;
    /**
     * Background fill behind the image, where 0 means none; only setRoundedBackgroundColor changes
     * it, not the XML attributes.
     */
    public int roundedBackgroundColor;
    /**
     * The bitmaps and their canvases are null before the first sizing and after a detach, and
     * onDraw rebuilds any that are missing.
     */
    public Bitmap outputBitmap;
    public Bitmap maskBitmap;
    public Bitmap contentBitmap;
    public Canvas outputCanvas;
    public Canvas contentCanvas;

    public RoundedForegroundImageView(Context context) {
        super(context);
        this.bounds = new RectF();
        this.foregroundPaint = new Paint(1);
        this.backgroundPaint = new Paint(1);
        this.maskPaint = new Paint(1);
        this.clearPaint = new Paint(1);
        this.topLeftRadius = 0.0f;
        this.topRightRadius = 0.0f;
        this.bottomLeftRadius = 0.0f;
        this.bottomRightRadius = 0.0f;
        this.foregroundColor = 0;
        this.roundedBackgroundColor = 0;
        // Every constructor sets the same defaults before initAttributes, so with null attributes
        // all radii and colors stay 0.
        initAttributes(context, null);
    }

    public RoundedForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bounds = new RectF();
        this.foregroundPaint = new Paint(1);
        this.backgroundPaint = new Paint(1);
        this.maskPaint = new Paint(1);
        this.clearPaint = new Paint(1);
        this.topLeftRadius = 0.0f;
        this.topRightRadius = 0.0f;
        this.bottomLeftRadius = 0.0f;
        this.bottomRightRadius = 0.0f;
        this.foregroundColor = 0;
        this.roundedBackgroundColor = 0;
        initAttributes(context, attrs);
    }

    public RoundedForegroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bounds = new RectF();
        this.foregroundPaint = new Paint(1);
        this.backgroundPaint = new Paint(1);
        this.maskPaint = new Paint(1);
        this.clearPaint = new Paint(1);
        this.topLeftRadius = 0.0f;
        this.topRightRadius = 0.0f;
        this.bottomLeftRadius = 0.0f;
        this.bottomRightRadius = 0.0f;
        this.foregroundColor = 0;
        this.roundedBackgroundColor = 0;
        initAttributes(context, attrs);
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        this.foregroundPaint.setStyle(Paint.Style.FILL);
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setStyle(Paint.Style.FILL);
        // Only the mask's alpha matters, because onDraw applies it with DST_IN.
        this.maskPaint.setColor(Color.WHITE);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedForegroundImageView);
            try {
                // Each corner falls back to the shared radius: a shared 12 with only the top-left
                // set to 0 gives one square corner and three corners of radius 12.
                float defaultRadius = a.getDimension(2, 0.0f);
                this.topLeftRadius = a.getDimension(4, defaultRadius);
                this.topRightRadius = a.getDimension(5, defaultRadius);
                this.bottomLeftRadius = a.getDimension(0, defaultRadius);
                this.bottomRightRadius = a.getDimension(1, defaultRadius);
                this.foregroundColor = a.getColor(3, 0);

            } finally {
                a.recycle();
            }
        }

        this.foregroundPaint.setColor(this.foregroundColor);
        this.backgroundPaint.setColor(this.roundedBackgroundColor);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap rejects a zero dimension, so sizing is skipped then; bounds must be set
        // first because createMask reads it.
        if (w > 0 && h > 0) {
            this.bounds.set(0.0f, 0.0f, (float) w, (float) h);
            createMask(w, h);
            createLayers(w, h);
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores bitmaps recycled by an earlier detach, reusing the bounds from the last size
        // change.
        if (getWidth() > 0 && getHeight() > 0) {
            if (this.maskBitmap == null) {
                createMask(getWidth(), getHeight());
            }

            if (this.outputBitmap == null) {
                createLayers(getWidth(), getHeight());
            }

        }

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling frees the pixel memory now; the references are cleared so a recycled bitmap is
        // never drawn, and they are rebuilt after reattaching.
        if (this.maskBitmap != null) {
            Bitmap bitmap = this.maskBitmap;
            bitmap.recycle();
            this.maskBitmap = null;
        }

        if (this.outputBitmap != null) {
            Bitmap bitmap = this.outputBitmap;
            bitmap.recycle();
            this.outputBitmap = null;
            this.outputCanvas = null;
        }

        if (this.contentBitmap != null) {
            Bitmap bitmap = this.contentBitmap;
            bitmap.recycle();
            this.contentBitmap = null;
            this.contentCanvas = null;
        }

    }

    public final void createMask(int w, int h) {
        // The previous mask is recycled before it is replaced, so repeated resizes or radius
        // changes do not keep old pixel buffers alive.
        if (this.maskBitmap != null) {
            Bitmap bitmap = this.maskBitmap;
            bitmap.recycle();
        }

        this.maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(this.maskBitmap);
        Path path = new Path();
        // Radii go as x,y pairs clockwise from the top-left: top-left, top-right, bottom-right,
        // bottom-left.
        path.addRoundRect(this.bounds, new float[]{this.topLeftRadius, this.topLeftRadius, this.topRightRadius, this.topRightRadius, this.bottomRightRadius, this.bottomRightRadius, this.bottomLeftRadius, this.bottomLeftRadius}, Path.Direction.CW);
        maskCanvas.drawPath(path, this.maskPaint);
    }

    public final void createLayers(int w, int h) {
        if (this.outputBitmap != null) {
            Bitmap bitmap = this.outputBitmap;
            bitmap.recycle();
        }

        if (this.contentBitmap != null) {
            Bitmap bitmap = this.contentBitmap;
            bitmap.recycle();
        }

        // Each ARGB_8888 layer takes 4 bytes per pixel, so a 300x300 view holds three 360,000-byte
        // bitmaps with the mask, about 1.08 MB in all.
        this.outputBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.outputCanvas = new Canvas(this.outputBitmap);
        this.contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.contentCanvas = new Canvas(this.contentBitmap);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (getWidth() > 0 && getHeight() > 0) {

            // The lazy rebuild covers drawing before the first size change or after a detach; if a
            // bitmap is still missing, nothing is drawn this frame.
            if (this.outputBitmap == null || this.maskBitmap == null || this.contentBitmap == null) {
                if (this.maskBitmap == null) {
                    createMask(getWidth(), getHeight());
                }
                if (this.outputBitmap == null || this.contentBitmap == null) {
                    createLayers(getWidth(), getHeight());
                }
                if (this.outputBitmap == null || this.maskBitmap == null || this.contentBitmap == null) {
                    return;
                }
            }

                // Both layers persist between frames, so each is cleared to transparent before
                // reuse.
                this.outputBitmap.eraseColor(0);
                this.contentBitmap.eraseColor(0);
                // The background goes onto the output layer first so the image composites over it.
                if (this.roundedBackgroundColor != 0) {
                    Paint bgPaint = new Paint(1);
                    bgPaint.setColor(this.roundedBackgroundColor);
                    Canvas backgroundCanvas = this.outputCanvas;
                    Path path = new Path();
                    path.addRoundRect(this.bounds, new float[]{this.topLeftRadius, this.topLeftRadius, this.topRightRadius, this.topRightRadius, this.bottomRightRadius, this.bottomRightRadius, this.bottomLeftRadius, this.bottomLeftRadius}, Path.Direction.CW);
                    backgroundCanvas.drawPath(path, bgPaint);
                }

                // The image view draws its drawable into the offscreen content canvas instead of
                // the screen, then the content is laid over the background with the default
                // source-over blending.
                super.onDraw(this.contentCanvas);
                this.outputCanvas.drawBitmap(this.contentBitmap, 0.0f, 0.0f, (Paint) null);
                Paint maskIn = new Paint(1);
                // DST_IN keeps output pixels only where the mask is opaque, cutting the corners
                // off background and image together.
                maskIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                this.outputCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, maskIn);
                if (this.foregroundColor != 0) {
                    Paint fgPaint = new Paint(1);
                    fgPaint.setColor(this.foregroundColor);
                    // SRC_ATOP paints the tint only over pixels already present, so it stays
                    // inside the rounded shape and leaves transparent areas clear; a translucent
                    // color tints the image rather than hiding it.
                    fgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    this.outputCanvas.drawRect(this.bounds, fgPaint);
                }

                // The finished layer reaches the view's canvas in a single unmodified copy.
                canvas.drawBitmap(this.outputBitmap, 0.0f, 0.0f, (Paint) null);
        }
    }

    /**
     * Only the mask is rebuilt, and only when the view has a size; otherwise onSizeChanged or
     * onDraw builds it later with the new radii.
     */
    public void setCornerRadius(float radius) {
        this.topLeftRadius = radius;
        this.topRightRadius = radius;
        this.bottomLeftRadius = radius;
        this.bottomRightRadius = radius;
        if (getWidth() > 0 && getHeight() > 0) {
            createMask(getWidth(), getHeight());
        }

        invalidate();
    }

    public void setTopLeftRadius(float radius) {
        this.topLeftRadius = radius;
        if (getWidth() > 0 && getHeight() > 0) {
            createMask(getWidth(), getHeight());
        }

        invalidate();
    }

    public void setTopRightRadius(float radius) {
        this.topRightRadius = radius;
        if (getWidth() > 0 && getHeight() > 0) {
            createMask(getWidth(), getHeight());
        }

        invalidate();
    }

    public void setBottomLeftRadius(float radius) {
        this.bottomLeftRadius = radius;
        if (getWidth() > 0 && getHeight() > 0) {
            createMask(getWidth(), getHeight());
        }

        invalidate();
    }

    public void setBottomRightRadius(float radius) {
        this.bottomRightRadius = radius;
        if (getWidth() > 0 && getHeight() > 0) {
            createMask(getWidth(), getHeight());
        }

        invalidate();
    }

    /**
     * onDraw reads foregroundColor directly, so invalidating is enough to apply the new tint; 0
     * turns the tint off.
     */
    public void setForegroundColor(int color) {
        this.foregroundColor = color;
        this.foregroundPaint.setColor(color);
        invalidate();
    }

    /**
     * A nonzero color enables the rounded background fill on the next draw, and 0 disables it.
     */
    public void setRoundedBackgroundColor(int color) {
        this.roundedBackgroundColor = color;
        this.backgroundPaint.setColor(color);
        invalidate();
    }

    public float getTopLeftRadius() {
        return this.topLeftRadius;
    }

    public float getTopRightRadius() {
        return this.topRightRadius;
    }

    public float getBottomLeftRadius() {
        return this.bottomLeftRadius;
    }

    public float getBottomRightRadius() {
        return this.bottomRightRadius;
    }

    public int getForegroundColor() {
        return this.foregroundColor;
    }

    public int getRoundedBackgroundColor() {
        return this.roundedBackgroundColor;
    }
}

/*
 * Draws the image into an offscreen bitmap, cuts it to a rounded rectangle whose four corners have
 * separate radii, and can fill a rounded background behind it and tint it with a color.
 * onSizeChanged sets the shared bounds and then builds the mask and two layer bitmaps, all sized
 * to the view. onDraw composes them on every frame. Radius setters rebuild the mask because its
 * shape depends on the radii, while color setters only invalidate because colors are applied per
 * frame. Detaching frees the bitmaps, and attaching or drawing creates them again on demand.
 */
package com.solrelix.chatgpt.commonlib.widget;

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

import attrs.Styleable;

public class RoundedForegroundImageView extends AppCompatImageView {
    /**
     * Holds the full view rectangle from (0,0) to (width,height) and is set only in onSizeChanged;
     * while it is still empty, a mask or background path built from it covers no pixels.
     */
    public final RectF bounds = new RectF();
    public final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint roundedBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A white rounded shape on a transparent field; only its alpha matters, because it is
     * composited with DST_IN.
     */
    public Bitmap maskBitmap;
    /**
     * Receives the background, the clipped image and the tint before being copied to the view's
     * canvas in one draw.
     */
    public Bitmap outputBitmap;
    /**
     * The superclass draws the image here, so the image can be masked without touching the view's
     * own canvas.
     */
    public Bitmap contentBitmap;
    public Canvas outputCanvas;
    public Canvas contentCanvas;
    /**
     * Radii are in pixels, since TypedArray.getDimension converts attribute units to pixels.
     */
    public float topLeftRadius = 0;
    public float topRightRadius = 0;
    public float bottomLeftRadius = 0;
    public float bottomRightRadius = 0;
    public int foregroundColor = 0;
    public int roundedBackgroundColor = 0;

    public RoundedForegroundImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = 0;
        topLeftRadius = r;
        topRightRadius = r;
        bottomLeftRadius = r;
        bottomRightRadius = r;
        foregroundColor = 0;
        roundedBackgroundColor = 0;

        foregroundPaint.setStyle(Paint.Style.FILL);
        roundedBackgroundPaint.setStyle(Paint.Style.FILL);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.WHITE);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (attributeSet != null) {
            TypedArray t = context.obtainStyledAttributes(attributeSet, Styleable.RoundedForegroundImageView);

            try {
                // Index 2 is the shared default for all four corners, and each corner index
                // overrides it only when set; for example, 8px at index 2 and 16px at index 4
                // gives a top-left radius of 16 and 8 on the other corners.
                float defaultRadius = t.getDimension(2, 0f);
                topLeftRadius = t.getDimension(4, defaultRadius);
                topRightRadius = t.getDimension(5, defaultRadius);
                bottomLeftRadius = t.getDimension(0, defaultRadius);
                bottomRightRadius = t.getDimension(1, defaultRadius);
                // A color of 0 is fully transparent, and onDraw treats it as no tint.
                foregroundColor = t.getColor(3, 0);
            } finally {
                // Recycling in finally returns the TypedArray even when a read throws.
                t.recycle();
            }
        }

        foregroundPaint.setColor(foregroundColor);
        roundedBackgroundPaint.setColor(roundedBackgroundColor);
    }

    // Rebuilds the rounded-corner mask used to clip the drawn content.
    public final void createMaskBitmap(int i, int i2) {
        Bitmap bitmap = this.maskBitmap;
        if (bitmap != null) {
            // The old mask is recycled before it is replaced, because this runs again after every
            // radius change.
            bitmap.recycle();
        }
        this.maskBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.maskBitmap);
        Paint paint = this.maskPaint;
        Path _path = new Path();
        float f = this.topLeftRadius;
        float f2 = this.topRightRadius;
        float f3 = this.bottomRightRadius;
        float f4 = this.bottomLeftRadius;
        // Radii go as x,y pairs clockwise from the top-left: top-left, top-right, bottom-right,
        // bottom-left, with x equal to y, so each corner is a circular arc.
        _path.addRoundRect(this.bounds, new float[]{f, f, f2, f2, f3, f3, f4, f4}, Path.Direction.CW);
        canvas.drawPath(_path, paint);
    }

    // Recreates the offscreen output and content layers.
    public final void createLayerBitmaps(int i, int i2) {
        Bitmap bitmap = this.outputBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        Bitmap bitmap2 = this.contentBitmap;
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        // Both layers match the mask's size, so drawing each one at (0,0) lines them up pixel for
        // pixel.
        this.outputBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        this.outputCanvas = new Canvas(this.outputBitmap);
        this.contentBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        this.contentCanvas = new Canvas(this.contentBitmap);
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

    public float getTopLeftRadius() {
        return this.topLeftRadius;
    }

    public float getTopRightRadius() {
        return this.topRightRadius;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The size can still be zero when the view is attached; creation then waits for
        // onSizeChanged or onDraw, since a bitmap cannot have a zero dimension.
        if (getWidth() > 0 && getHeight() > 0) {
            if (this.maskBitmap == null) {
                createMaskBitmap(getWidth(), getHeight());
            }
            if (this.outputBitmap == null) {
                createLayerBitmaps(getWidth(), getHeight());
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Canvases are cleared along with their bitmaps, so the null checks in onDraw are enough
        // to trigger rebuilding after reattach, using the bounds that remain from the last size.
        Bitmap bitmap = this.maskBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            this.maskBitmap = null;
        }
        Bitmap bitmap2 = this.outputBitmap;
        if (bitmap2 != null) {
            bitmap2.recycle();
            this.outputBitmap = null;
            this.outputCanvas = null;
        }
        Bitmap bitmap3 = this.contentBitmap;
        if (bitmap3 != null) {
            bitmap3.recycle();
            this.contentBitmap = null;
            this.contentCanvas = null;
        }
    }

    @Override
    public final void onDraw(Canvas _canvas) {
        if (getWidth() > 0 && getHeight() > 0) {
            // Missing bitmaps are rebuilt lazily here, and drawing is skipped if any one of them
            // is still absent.
            if (this.outputBitmap == null || this.maskBitmap == null || this.contentBitmap == null) {
                if (this.maskBitmap == null) {
                    createMaskBitmap(getWidth(), getHeight());
                }
                if (this.outputBitmap == null || this.contentBitmap == null) {
                    createLayerBitmaps(getWidth(), getHeight());
                }
                if (this.outputBitmap == null || this.maskBitmap == null || this.contentBitmap == null) {
                    return;
                }
            }
            // The layers are reused across frames, so they are cleared to transparent first;
            // otherwise the previous frame's pixels would remain under the new one.
            this.outputBitmap.eraseColor(0);
            this.contentBitmap.eraseColor(0);
            // The background goes into the output layer before the image, so the image composites
            // over it, and the later mask step clips both.
            if (this.roundedBackgroundColor != 0) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(this.roundedBackgroundColor);
                Canvas canvas = this.outputCanvas;
                Path _path = new Path();
                float f = this.topLeftRadius;
                float f2 = this.topRightRadius;
                float f3 = this.bottomRightRadius;
                float f4 = this.bottomLeftRadius;
                _path.addRoundRect(this.bounds, new float[]{f, f, f2, f2, f3, f3, f4, f4}, Path.Direction.CW);
                canvas.drawPath(_path, paint);
            }
            // Draw the image offscreen, then clip it to the rounded mask.
            super.onDraw(this.contentCanvas);
            this.outputCanvas.drawBitmap(this.contentBitmap, 0.0f, 0.0f, null);
            Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN multiplies the existing output by the mask's alpha; corner pixels where the
            // mask is transparent become transparent, and the anti-aliased edges keep partial
            // alpha.
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            this.outputCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, paint2);
            // Tint only the already drawn pixels with the foreground color.
            if (this.foregroundColor != 0) {
                Paint paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint3.setColor(this.foregroundColor);
                // SRC_ATOP paints only where the output already has alpha, so the cut corners stay
                // clear; the tint's own alpha sets how strongly it blends, for example a color
                // with alpha 0x80 gives about half strength.
                paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                this.outputCanvas.drawRect(this.bounds, paint3);
            }
            _canvas.drawBitmap(this.outputBitmap, 0.0f, 0.0f, null);
        }
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        // Zero sizes are skipped because a bitmap cannot be created with a zero dimension, and
        // bounds are set first because createMaskBitmap reads them.
        if (i > 0 && i2 > 0) {
            this.bounds.set(0.0f, 0.0f, i, i2);
            createMaskBitmap(i, i2);
            createLayerBitmaps(i, i2);
        }
    }

    public void setBottomLeftRadius(float f) {
        this.bottomLeftRadius = f;
        // Before layout, only the field changes, and onSizeChanged later builds the mask with the
        // new radius.
        if (getWidth() > 0 && getHeight() > 0) {
            createMaskBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setBottomRightRadius(float f) {
        this.bottomRightRadius = f;
        if (getWidth() > 0 && getHeight() > 0) {
            createMaskBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    /**
     * Sets all four corners at once and rebuilds the mask only once.
     */
    public void setCornerRadius(float f) {
        this.topLeftRadius = f;
        this.topRightRadius = f;
        this.bottomLeftRadius = f;
        this.bottomRightRadius = f;
        if (getWidth() > 0 && getHeight() > 0) {
            createMaskBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setForegroundColor(int i) {
        // No bitmap is rebuilt here, because onDraw reads the color field on every frame.
        this.foregroundColor = i;
        this.foregroundPaint.setColor(i);
        invalidate();
    }

    public void setRoundedBackgroundColor(int i) {
        // A value of 0 turns the rounded background off, because onDraw skips it.
        this.roundedBackgroundColor = i;
        this.roundedBackgroundPaint.setColor(i);
        invalidate();
    }

    public void setTopLeftRadius(float f) {
        this.topLeftRadius = f;
        if (getWidth() > 0 && getHeight() > 0) {
            createMaskBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setTopRightRadius(float f) {
        this.topRightRadius = f;
        if (getWidth() > 0 && getHeight() > 0) {
            createMaskBitmap(getWidth(), getHeight());
        }
        invalidate();
    }
}

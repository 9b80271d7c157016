/*
 * Wraps child views in a frame whose drawing is clipped to a rounded rectangle and outlined by a
 * stroke filled with a two-color linear gradient. The constructor reads radius, border width, both
 * colors and a direction from XML attributes. onSizeChanged turns those values into the shared
 * clip path, the inset border path and the gradient shader on borderPaint. draw and dispatchDraw
 * only reuse that precomputed state, so any change to radius or border must go back through
 * onSizeChanged, which setCornerRadius does with the current size.
 */
package open.chat.gpt.aichat.bot.free.app.commonlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import open.chat.gpt.aichat.bot.free.app.R;

public final class GradientBorderLayout extends FrameLayout {

    /**
     * Anti-aliased stroke paint whose width is set once from borderWidth; its shader is replaced
     * on each size change while the border width is positive.
     */
    public final Paint borderPaint;
    /**
     * Rounded rectangle over the whole view, used to clip both the view's own drawing and its
     * children; it stays empty until the first onSizeChanged.
     */
    public final Path clipPath = new Path();
    public final Path borderPath;
    public final RectF viewRect;
    public final RectF borderRect;
    public float cornerRadius;
    public float borderWidth;
    public int startColor;
    public int endColor;
    public GradientDirection gradientDirection;

    public GradientBorderLayout(Context context) {
        this(context,null);
    }

    public GradientBorderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBorderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewRect = new RectF();
        this.borderRect = new RectF();
        this.gradientDirection = GradientDirection.LEFT_RIGHT;
        // Flag 1 is anti-aliasing, and STROKE makes drawPath outline the border path instead of
        // filling it.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        this.borderPaint = paint;
        this.borderPath = new Path();
        this.setLayerType(1, null);

        if (attrs != null) {
            TypedArray attrs_init = context.obtainStyledAttributes(attrs, R.styleable.GradientBorderLayout, defStyleAttr, 0);
            try {
                this.cornerRadius = attrs_init.getDimension(4, 0.0f);
                this.borderWidth = attrs_init.getDimension(3, 0.0f);
                this.startColor = attrs_init.getColor(2, 0);
                this.endColor = attrs_init.getColor(0, 0);
                // Attribute values 0 to 3 select the four directions; any other value keeps
                // LEFT_RIGHT.
                GradientDirection direction = GradientDirection.LEFT_RIGHT;
                switch (attrs_init.getInt(1, 0)) {
                    case 0:
                        direction = GradientDirection.LEFT_RIGHT;
                        break;
                    case 1:
                        direction = GradientDirection.TOP_BOTTOM;
                        break;
                    case 2:
                        direction = GradientDirection.TL_BR;
                        break;
                    case 3:
                        direction = GradientDirection.BL_TR;
                        break;

                }
                this.gradientDirection = direction;
                // The stroke width is set only here, so without attributes both borderWidth and
                // the stroke stay 0 and no border is drawn.
                this.borderPaint.setStrokeWidth(this.borderWidth);
            } finally {
                attrs_init.recycle();

            }
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // With a zero radius nothing is clipped; otherwise children draw inside clipPath, and the
        // saved count is restored even if a child throws.
        if (this.cornerRadius > 0.0f) {
            int checkpoint = canvas.save();
            canvas.clipPath(this.clipPath);
            try {
                super.dispatchDraw(canvas);
            } finally {
                canvas.restoreToCount(checkpoint);
            }
        } else {
            super.dispatchDraw(canvas);
        }

        // Drawn after the restore, so the stroke is not clipped and lies over the children.
        if (this.borderWidth > 0.0f) {
            Path path = this.borderPath;
            canvas.drawPath(path, this.borderPaint);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Clipping here as well keeps the view's background and foreground inside the rounded
        // corners, not only the children.
        if (this.cornerRadius > 0.0f) {
            int checkpoint = canvas.save();
            canvas.clipPath(this.clipPath);
            try {
                super.draw(canvas);
            } finally {
                canvas.restoreToCount(checkpoint);
            }
        } else {
            super.draw(canvas);
        }
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float w_f0 = getWidth();
        float h_f0 = getHeight();

        RectF viewbounds = this.viewRect;
        // Uses the view's current width and height rather than w and h; they agree after a real
        // resize, and setCornerRadius passes the current size anyway.
        viewbounds.set(0,0, w_f0, h_f0);
        Path path = this.clipPath;
        path.reset();
        path.addRoundRect(viewbounds, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        if (this.borderWidth > 0.0f) {
            // The stroke is centered on its path, so insetting by half its width keeps it inside
            // the view: width 4 on a 100x50 view gives a rect from (2,2) to (98,48), and radius 10
            // becomes 8, so the stroke's outer edge follows the clip curve of radius 10.
            float half_border = this.borderWidth / 2;
            RectF borderbounds = this.borderRect;
            borderbounds.set(half_border, half_border, w_f0 - half_border, h_f0 - half_border);
            float corner = this.cornerRadius - half_border;
            // A radius below half the border width would go negative, for example radius 1 with
            // width 4 gives -1, so it is clamped to 0 and the inner corners become square.
            if (corner < 0.0f) {
                corner = 0.0f;
            }
            float shader_corner = corner;
            Path borderPath = this.borderPath;
            borderPath.reset();
            borderPath.addRoundRect(borderbounds, shader_corner, shader_corner, Path.Direction.CW);
            Float[] direction;
            // Start and end points span the border rect in ordinal order: across the vertical
            // center, down the horizontal center, top-left to bottom-right, and bottom-left to
            // top-right.
            switch (gradientDirection.ordinal()) {
                case 0:
                    direction = new Float[]{borderbounds.left, borderbounds.centerY(), borderbounds.right, borderbounds.centerY()};
                    break;
                case 1:
                    direction = new Float[]{borderbounds.centerX(), borderbounds.top, borderbounds.centerX(), borderbounds.bottom};
                    break;
                case 2:
                    direction = new Float[]{borderbounds.left, borderbounds.top, borderbounds.right, borderbounds.bottom};
                    break;
                case 3:
                    direction = new Float[]{borderbounds.left, borderbounds.bottom, borderbounds.right, borderbounds.top};
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            float startX = direction[0].floatValue();
            float startY = direction[1].floatValue();
            float endX = direction[2].floatValue();
            float endY = direction[3].floatValue();
            // CLAMP repeats the end colors beyond the endpoints, and null positions spread the two
            // colors evenly.
            LinearGradient gradient = new LinearGradient(startX, startY, endX, endY, new int[]{this.startColor, this.endColor}, null, Shader.TileMode.CLAMP);

            borderPaint.setShader(gradient);
        }
    }



    /**
     * Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0; for example,
     * mask 6 yields the call (context, null, 0).
     */
    public GradientBorderLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker markers) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public enum GradientDirection { LEFT_RIGHT, TOP_BOTTOM, TL_BR, BL_TR }

    /**
     * Rebuilds clipPath and borderPath for the new radius by replaying onSizeChanged with the
     * unchanged size, then requests a redraw.
     */
    public final void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }
}

/*
 * Draws a text view's glyphs with an outline by running the normal text drawing twice: first with
 * a stroked paint in `strokeColor`, then with a filled paint in the original text color. The
 * outline is off whenever `strokeColor` is 0 or `strokeWidthEm` is not positive, and then the view
 * draws and measures like a plain text view. `onMeasure` widens the view so the outline and any
 * italic skew are not clipped. The `drawing` flag stops the color changes made inside `onDraw`
 * from scheduling another redraw.
 */
package open.chat.gpt.aichat.bot.free.app.notification.checkin.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OutlinedTextView extends AppCompatTextView {
    /**
     * A value of 0 turns the outline off in both `onDraw` and `onMeasure`, so fully transparent
     * black can never be used as an outline color.
     */
    public int strokeColor;

    /**
     * True only while `onDraw` is swapping paint settings; `invalidate` checks it to drop redraw
     * requests raised by `setTextColor`.
     */
    public boolean drawing;

    /**
     * Outline thickness as a fraction of the text size. At 40px text, 0.07 gives 2.8px of outline
     * outside each glyph edge.
     */
    public float strokeWidthEm = 0.07f;

    public OutlinedTextView(Context context) {
        // Mask 6 sets bits 2 and 4, so the five-argument constructor replaces both the attribute
        // set and `defStyleAttr` with their defaults.
        this(context, null, 0, 6, null);
    }

    public OutlinedTextView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public final int getStrokeColor() {
        return strokeColor;
    }

    public final float getStrokeWidthEm() {
        return strokeWidthEm;
    }

    @Override
    public final void invalidate() {
        // setTextColor inside onDraw would otherwise schedule another redraw
        if (this.drawing) {
            return;
        }
        super.invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // With the outline off, the view draws once and leaves the paint unchanged.
        if (this.strokeColor == 0 || this.strokeWidthEm <= 0.0f) {
            super.onDraw(canvas);
            return;
        }
        this.drawing = true;
        int currentTextColor = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the glyph edge, so half of it lies outside. The width is
        // doubled so the outer half equals `textSize * strokeWidthEm`: at 40px and 0.07 the stroke
        // is 5.6px and 2.8px shows outside.
        paint.setStrokeWidth(getTextSize() * (this.strokeWidthEm * 2));
        paint.setStrokeJoin(Paint.Join.ROUND);
        // `setTextColor` is what changes the paint color used by `super.onDraw`; it would
        // otherwise call `invalidate` and loop.
        setTextColor(this.strokeColor);
        super.onDraw(canvas);
        // Restore the fill style and the original color before the second pass, so the filled
        // glyphs cover the inner half of the stroke.
        paint.setStyle(Paint.Style.FILL);
        setTextColor(currentTextColor);
        super.onDraw(canvas);
        this.drawing = false;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Per-side room for the outline, counted only when the outline is on.
        float strokePadding = (this.strokeColor != 0 && this.strokeWidthEm > 0.0f) ? getTextSize() * this.strokeWidthEm : 0.0f;
        float abs = Math.abs(getPaint().getTextSkewX());
        float skewPadding = getTextSize() * abs;
        if (!(strokePadding > 0.0f) && !(skewPadding > 0.0f)) {
            return;
        }
        // Widen by the stroke and the italic overhang on both sides
        int padding = (int) (strokePadding + skewPadding) + 2;
        // With 40px text, outline 0.07 and skew -0.25: 2.8 + 10 = 12.8, truncated to 12, plus 2
        // gives 14. The measured width grows by 28px, and the +2 absorbs the truncation.
        setMeasuredDimension(padding * 2 + getMeasuredWidth(), getMeasuredHeight());
    }

    public final void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public final void setStrokeWidthEm(float strokeWidthEm) {
        this.strokeWidthEm = strokeWidthEm;
        invalidate();
    }

    public OutlinedTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public OutlinedTextView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 discards the passed attribute set for null, and bit 4 discards `defStyleAttr` for
        // 0.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}

/*
 * On each draw, a text paint shader is built as a horizontal linear gradient from the span's
 * colors and positions, running from startX to endX. The static layoutListener fills in those
 * offsets: after a TextView lays out, it finds every GradientSpan in the spanned text, measures
 * the horizontal extent of each span's run from the Layout, and redraws the view. Until that
 * happens, updateDrawState uses a width estimated from the run's character count.
 */
package unnamed;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.View;
import android.widget.TextView;

// Colours a run of text with a horizontal gradient over the run; layoutListener measures where each run of a
// laid-out text view lies and draws it again.
public final class GradientSpan extends CharacterStyle implements UpdateAppearance {
    public static final View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom,
                                                                       oldLeft, oldTop, oldRight, oldBottom) -> {
        if (!(v instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) v;
        Layout layout = textView.getLayout();
        CharSequence text = textView.getText();
        if (layout == null || !(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;
        for (GradientSpan span : spanned.getSpans(0, spanned.length(), GradientSpan.class)) {
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            // A run on one line spans from the x of its start offset to the x of its end offset; a
            // run that wraps takes the layout's whole width, starting at 0.
            if (layout.getLineForOffset(start) == layout.getLineForOffset(end)) {
                span.startX = layout.getPrimaryHorizontal(start);
                span.endX = layout.getPrimaryHorizontal(end);
            } else {
                span.startX = 0f;
                span.endX = layout.getWidth();
            }
        }
        // The redraw makes updateDrawState run again with the newly measured offsets.
        textView.invalidate();
    };

    private final int[] colors;
    private final float[] positions;
    private final int length;
    private float startX = -1f;
    private float endX = -1f;

    public GradientSpan(int[] colors, float[] positions, int length) {
        this.colors = colors;
        this.positions = positions;
        this.length = length;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float x0 = startX;
        float x1 = endX;
        if (x0 < 0f || x1 <= x0) {
            // not measured yet: about as wide as the run's characters
            x0 = 0f;
            // For example, a length of 5 and an "m" 10 px wide give a gradient over 0..50; the
            // width is at least 1 px, so the gradient never collapses.
            x1 = Math.max(1f, tp.measureText("m") * length);
        }
        tp.setShader(new LinearGradient(x0, 0f, x1, 0f, colors, positions, Shader.TileMode.CLAMP));
    }
}

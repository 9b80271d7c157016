package unnamed;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.View;
import android.widget.TextView;

// Colours a run of text with a horizontal gradient as wide as the run; layoutListener draws a text view's
// gradients again when its size changes.
public final class GradientSpan extends CharacterStyle implements UpdateAppearance {
    public static final View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom,
                                                                       oldLeft, oldTop, oldRight, oldBottom) -> {
        if (right - left != oldRight - oldLeft && v instanceof TextView) {
            v.invalidate();
        }
    };

    private final int[] colors;
    private final float[] positions;
    private final int length;

    public GradientSpan(int[] colors, float[] positions, int length) {
        this.colors = colors;
        this.positions = positions;
        this.length = length;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float width = Math.max(1f, tp.measureText("m") * length);
        tp.setShader(new LinearGradient(0f, 0f, width, 0f, colors, positions, Shader.TileMode.CLAMP));
    }
}

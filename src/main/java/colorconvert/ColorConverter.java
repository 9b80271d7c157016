package colorconvert;

import com.google.android.material.color.utilities.ColorUtils;

public final class ColorConverter {
    private ColorConverter() {
    }

    /** XYZ (Y 0..100) to an opaque ARGB colour. */
    public static int xyzToInt(float x, float y, float z) {
        return ColorUtils.argbFromXyz(x, y, z);
    }
}

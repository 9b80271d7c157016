package colormath;

import com.google.android.material.color.utilities.ColorUtils;

// CAM16 matrices (sRGB -> XYZ, XYZ -> CAM16 LMS and back) and sRGB linearization for app.color.Cam16Color.
public final class ColorMath {
    public static final float[][] SRGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}};

    public static final float[][] XYZ_TO_LMS = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    public static final float[][] LMS_TO_XYZ = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.0499644f}};

    private ColorMath() {
    }

    /** An sRGB channel (0..255) as linear RGB, 0..100. */
    public static float linearized(int channel) {
        return (float) ColorUtils.linearized(channel);
    }
}

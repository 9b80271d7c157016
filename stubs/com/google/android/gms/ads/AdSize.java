// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getWidthInPixels(Context context) { return (int) (width * context.getResources().getDisplayMetrics().density); }

    public int getHeightInPixels(Context context) { return (int) (height * context.getResources().getDisplayMetrics().density); }

    /**
     * The height is fixed at 50 here. The SDK works the height out from the device and the width.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}

// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers every ad load, as the SDK does, later on the main thread: with "no fill". */
public final class NoFill {
    public interface Report { void onFailure(LoadAdError error); }

    private NoFill() {}

    public static void answer(Report report) {
        new Handler(Looper.getMainLooper()).post(() -> report.onFailure(
                new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null)));
    }
}

// Stand-in for Google Mobile Ads, which no registry here serves: ads never fill.
package com.google.android.gms.ads;

import android.app.Activity;

/** The SDK's full-screen ad activity; the app only tests for it by type. */
public final class AdActivity extends Activity {
}

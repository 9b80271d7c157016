// Stand-in for Google UMP (User Messaging Platform), which no registry here serves: no consent is ever required.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener listener);
}

// Stand-in for Dagger Hilt's activity component manager (Hilt is not served here): the activity is its own component.
package dagger.hilt.android.internal.managers;

import android.app.Activity;

public class ActivityComponentManager {
    private final Activity activity;

    public ActivityComponentManager(Activity activity) {
        this.activity = activity;
    }

    /** generatedComponent */
    public Object c() {
        return activity;
    }

    /** sets up the saved-state holder: none */
    public void d() {
    }

    /** clears it */
    public void a() {
    }
}

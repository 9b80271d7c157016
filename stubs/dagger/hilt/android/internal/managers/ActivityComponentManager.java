// Stand-in for Dagger Hilt's activity component manager: hilt-android is served, but its manager builds the activity
// component tree that Hilt's code generator writes (retained component, saved-state holder), which this hand-built
// graph has not. Here the activity is its own component.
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

package unnamed;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import app.image.Analytics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

// The camera permission request in flight for the scan screen (kept across its re-creation).
public final class PermissionCheckHelper {
    public static final CoroutineScope scope = CoroutineScopeKt.MainScope();

    // A request was sent and its answer has not come yet
    public static boolean cameraPermissionRequested;
    // That request shows the system dialog (not refused for good beforehand)
    public static boolean cameraPermissionPrompted;

    private PermissionCheckHelper() {
    }

    public static void onPermissionGranted(Context context, LifecycleOwner owner) {
        if(cameraPermissionPrompted) {
            cameraPermissionPrompted = false;
            Analytics.logEvent("ai_solver", "camera_permission2_allow");
        }
        cameraPermissionRequested = false;
    }
}

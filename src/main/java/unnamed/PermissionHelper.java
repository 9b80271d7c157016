package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

// Asks for the camera permission and remembers that it was asked, so that a later refusal without rationale
// reads as "denied for good".
public final class PermissionHelper {
    public static final String CAMERA = "android.permission.CAMERA";

    public final SharedPreferences prefs;

    public PermissionHelper(Context context) {
        this.prefs = context.getSharedPreferences("camera_permission", Context.MODE_PRIVATE);
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionStatus getStatus(Activity activity, boolean showRationale) {
        if(hasCameraPermission(activity)) {
            return PermissionStatus.GRANTED;
        }
        if(!showRationale && prefs.getBoolean("has_requested_camera", false)) {
            return PermissionStatus.PERMANENTLY_DENIED;
        }
        return PermissionStatus.DENIED;
    }

    public ActivityResultLauncher<String> registerLauncher(ComponentActivity activity, StateObserver callback) {
        return activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            prefs.edit().putBoolean("has_requested_camera", true).apply();
            callback.invoke(granted);
        });
    }

    public void requestPermission(ActivityResultLauncher<String> launcher) {
        launcher.launch(CAMERA);
    }
}

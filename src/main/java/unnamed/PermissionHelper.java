/*
 * One object serves two cases. The photo permission is chosen by SDK level, checked, and requested
 * through a launcher that the caller registers with its own callback. The camera permission is
 * checked statically, classified into a PermissionStatus, and requested through a launcher whose
 * callback first sets a flag in the camera_permission preferences. getStatus reads that flag, so a
 * refusal counts as permanent only after a request made through registerLauncher's launcher.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

// A runtime permission: the feedback screen's photo permission (getPermission / isGranted / register), and the
// camera scan's camera permission, remembering that it was asked, so that a later refusal without rationale reads
// as "denied for good".
public final class PermissionHelper {
    public static final String CAMERA = "android.permission.CAMERA";

    private final Context context;
    public final SharedPreferences prefs;

    public PermissionHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("camera_permission", Context.MODE_PRIVATE);
    }

    public String getPermission() {
        // From API 33, reading images needs READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(context, getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ActivityResultLauncher register(ComponentActivity activity, ActivityResultCallback callback) {
        return activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), callback);
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionStatus getStatus(Activity activity, boolean showRationale) {
        if(hasCameraPermission(activity)) {
            return PermissionStatus.GRANTED;
        }
        // Not granted, no rationale to show, and asked before means the system no longer shows its
        // dialog. Before the first request there is no rationale either, and the flag is what
        // keeps that case as DENIED.
        if(!showRationale && prefs.getBoolean("has_requested_camera", false)) {
            return PermissionStatus.PERMANENTLY_DENIED;
        }
        return PermissionStatus.DENIED;
    }

    public ActivityResultLauncher<String> registerLauncher(ComponentActivity activity, StateObserver callback) {
        return activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            // The flag is stored before the callback runs, so a getStatus call made from the
            // callback already sees the request.
            prefs.edit().putBoolean("has_requested_camera", true).apply();
            callback.invoke(granted);
        });
    }

    public void requestPermission(ActivityResultLauncher<String> launcher) {
        launcher.launch(CAMERA);
    }
}

package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

// The permission to read the user's photos: whether it is granted, and the launcher that asks for it.
public final class PermissionHelper {
    private final Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public String getPermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(context, getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ActivityResultLauncher register(ComponentActivity activity, ActivityResultCallback callback) {
        return activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), callback);
    }
}

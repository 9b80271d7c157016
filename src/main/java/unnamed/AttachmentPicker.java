/*
 * Chooses the image source for the caller. The gallery runnable runs directly when the photo
 * permission is held; otherwise the permission is requested through the supplied launcher. The
 * reply must be fed back into onPermissionResult, which opens the gallery or shows the refusal
 * toast. The camera runs with no check here.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

// Picks an image to attach: the gallery once the photo permission is granted (asked for when missing,
// with a message when refused), or the camera.
public final class AttachmentPicker {
    private final Activity activity;
    private final PermissionHelper permissionHelper;
    private final ActivityResultLauncher permissionLauncher;
    private final Runnable onGallery;
    private final Runnable onCamera;
    private final int deniedMessageRes;

    public AttachmentPicker(Activity activity, PermissionHelper permissionHelper, ActivityResultLauncher permissionLauncher,
                            Runnable onGallery, Runnable onCamera, int deniedMessageRes) {
        this.activity = activity;
        this.permissionHelper = permissionHelper;
        this.permissionLauncher = permissionLauncher;
        this.onGallery = onGallery;
        this.onCamera = onCamera;
        this.deniedMessageRes = deniedMessageRes;
    }

    @SuppressWarnings("unchecked")
    public void pickFromGallery() {
        if (permissionHelper.isGranted()) {
            onGallery.run();
        } else {
            // The launcher is raw-typed, so the permission name is passed unchecked; the gallery
            // opens only after the result arrives.
            permissionLauncher.launch(permissionHelper.getPermission());
        }
    }

    public void takePhoto() {
        onCamera.run();
    }

    public void onPermissionResult(boolean granted) {
        if (granted) {
            onGallery.run();
        } else {
            // A refusal ends with a short toast of deniedMessageRes, and the gallery is not
            // opened.
            Toast.makeText(activity, deniedMessageRes, Toast.LENGTH_SHORT).show();
        }
    }
}

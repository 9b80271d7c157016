/*
 * Kind 0 clears the shared permission flags and reruns the activity's permission check. Any other
 * kind hides the loading view once the preview reports STREAMING.
 */
package unnamed;

import android.view.View;

import androidx.camera.view.PreviewView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import open.chat.gpt.aichat.bot.free.app.page.solve.scan.CameraScanActivity;

// The scan screen's observers: 0, the answer to the camera permission request; 1, the preview's stream state.
public final class StateObserver implements Function1<Object, Unit> {
    private final CameraScanActivity activity;
    private final int kind;

    public StateObserver(CameraScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object value) {
        if(kind == 0) {
            // The request no longer counts as outstanding whatever the answer. Anything but
            // Boolean.TRUE, including null, also clears the prompted flag.
            PermissionCheckHelper.cameraPermissionRequested = false;
            if(!Boolean.TRUE.equals(value)) {
                PermissionCheckHelper.cameraPermissionPrompted = false;
            }
            // Skipped once the activity is destroyed, so a late answer does not touch a screen
            // that is gone.
            if(!activity.destroyed) {
                activity.checkCameraPermission();
            }
        }
        else if(value == PreviewView.StreamState.STREAMING && activity.cameraLoading != null) {
            // Other stream states, such as IDLE, leave the loading view as it is.
            activity.cameraLoading.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}

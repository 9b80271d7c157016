// Stand-in for CameraX (androidx.camera), which no registry here serves: this device has no camera.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);

    ListenableFuture<Object> startFocusAndMetering(FocusMeteringAction action);
}

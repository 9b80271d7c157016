package unnamed;

import android.content.Context;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;

// Holds the process's camera provider, asked for once so that the camera is ready when the scan screen binds it.
public final class CameraRegistry {
    public static final CameraRegistry instance = new CameraRegistry();

    private ListenableFuture<ProcessCameraProvider> provider;

    private CameraRegistry() {
    }

    public synchronized ListenableFuture<ProcessCameraProvider> initialize(Context context) {
        if(provider == null) {
            provider = ProcessCameraProvider.getInstance(context.getApplicationContext());
        }
        return provider;
    }
}

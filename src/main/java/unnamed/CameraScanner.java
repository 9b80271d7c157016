package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Binds the back camera's preview and still capture to the screen's lifecycle; a capture is saved in the cache
// and its Uri handed to the callback.
public final class CameraScanner {
    private static final String TAG = "CameraScanner";

    private final Context context;
    private final LifecycleOwner owner;
    private final PreviewView previewView;
    private final CameraCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public Future pendingTask;
    public boolean released;
    private ProcessCameraProvider provider;
    private Camera camera;
    private ImageCapture imageCapture;

    public CameraScanner(Context context, LifecycleOwner owner, PreviewView previewView, CameraCallback callback) {
        this.context = context;
        this.owner = owner;
        this.previewView = previewView;
        this.callback = callback;
    }

    public void start() {
        if(released) {
            return;
        }
        ListenableFuture<ProcessCameraProvider> future = CameraRegistry.instance.initialize(context);
        future.addListener(() -> {
            if(released) {
                return;
            }
            try {
                provider = future.get();
                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
                provider.unbindAll();
                camera = provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture);
            }
            catch(Exception e) {
                camera = null;
                Log.w(TAG, "camera not started: " + e.getMessage());
            }
        }, ContextCompat.getMainExecutor(context));
    }

    public void stop(String reason) {
        Log.d(TAG, "stop: " + reason);
        camera = null;
        if(provider != null) {
            provider.unbindAll();
        }
    }

    public void setTorchEnabled(boolean enabled) {
        if(camera != null) {
            camera.getCameraControl().enableTorch(enabled);
        }
    }

    public void focus(float x, float y) {
        if(camera != null) {
            camera.getCameraControl().startFocusAndMetering(
                    new FocusMeteringAction.Builder(previewView.getMeteringPointFactory().createPoint(x, y)).build());
        }
    }

    // Takes a picture into the cache; the callback gets its Uri, or null when none was taken
    public void capture() {
        ImageCapture capture = imageCapture;
        if(released || capture == null || camera == null) {
            callback.onCaptured(null);
            return;
        }
        File dir = new File(context.getCacheDir(), "scan");
        dir.mkdirs();
        File file = new File(dir, "scan_" + System.currentTimeMillis() + ".jpg");
        capture.takePicture(new ImageCapture.OutputFileOptions.Builder(file).build(), executor,
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults results) {
                        Uri uri = results.getSavedUri() != null ? results.getSavedUri() : Uri.fromFile(file);
                        mainHandler.post(() -> callback.onCaptured(released ? null : uri));
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        Log.w(TAG, "capture failed: " + exception.getMessage());
                        mainHandler.post(() -> callback.onCaptured(null));
                    }
                });
    }
}

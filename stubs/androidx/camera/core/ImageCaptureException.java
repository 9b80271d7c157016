// Stand-in for CameraX (androidx.camera), which no registry here serves: this device has no camera.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message) {
        super(message);
    }
}

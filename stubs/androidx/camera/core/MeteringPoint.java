// Stand-in for CameraX (androidx.camera), which no registry here serves: this device has no camera.
package androidx.camera.core;

public class MeteringPoint {
    public final float x;
    public final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

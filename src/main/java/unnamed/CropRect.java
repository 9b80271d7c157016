package unnamed;

/** A mutable float rectangle: view pixels, or fractions of the image rectangle when normalized. */
public final class CropRect {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public CropRect() {
    }

    public CropRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float width() {
        return right - left;
    }

    public float height() {
        return bottom - top;
    }

    public void offset(float dx, float dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }
}

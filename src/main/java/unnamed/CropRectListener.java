package unnamed;

/** Set on an ImageCropView to be told of crop rectangle changes (the view repositions its screen's info bubble). */
public interface CropRectListener {
}

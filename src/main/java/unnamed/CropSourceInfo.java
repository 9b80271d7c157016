package unnamed;

// Where the picture handed to the crop screen came from.
public enum CropSourceInfo {
    CAMERA("camera"),
    ALBUM("album");

    public final String source;

    CropSourceInfo(String source) {
        this.source = source;
    }
}

package unnamed;

// A class that owns a generated dependency component (Hilt's GeneratedComponentManager).
public interface GeneratedComponentOwner {
    Object generatedComponent();
}

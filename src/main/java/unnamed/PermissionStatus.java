package unnamed;

// The camera permission as the scan screen sees it.
public enum PermissionStatus {
    GRANTED,
    DENIED,
    PERMANENTLY_DENIED
}

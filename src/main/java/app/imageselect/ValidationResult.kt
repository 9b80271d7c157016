package app.imageselect

/**
 * Result of image validation.
 */
sealed class ValidationResult {
    data class Error(val message: String) : ValidationResult()
    object Valid : ValidationResult()
}

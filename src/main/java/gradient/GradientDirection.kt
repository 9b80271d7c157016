package gradient

// Direction of GradientTextView's gradient; value is what its gtv_direction attribute holds.
enum class GradientDirection(val value: Int) {
    LEFT_TO_RIGHT(0),
    RIGHT_TO_LEFT(1),
    TOP_TO_BOTTOM(2),
    BOTTOM_TO_TOP(3),
    DIAGONAL_TL_TO_BR(4),
    DIAGONAL_TR_TO_BL(5)
}

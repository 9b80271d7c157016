package delegate

// The photo-design image ratios, by the number the backend takes as aspect_ratio.
enum class ImageAspectRatio(val value: Int) {
    RATIO_1_1(1), RATIO_16_9(2), RATIO_4_3(3), RATIO_3_2(4)
}

package app.chat.document

// 文件校验结果
sealed class ValidationResult {
    // 校验通过
    object Idle : ValidationResult()

    // 验证失败状态（仅在此状态下错误信息非空）
    data class Error(
        val message: String
    ) : ValidationResult()
}

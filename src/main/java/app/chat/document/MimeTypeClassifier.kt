/*
 * Maps document MIME types to short format labels and back; classify accepts either form and
 * returns a supported flag, a label and a MIME type.
 */
package app.chat.document

// 文档 MIME 类型分类
class MimeTypeClassifier {

    // MIME 类型到格式标签的映射
    val labelsByMimeType = mapOf(
        "application/pdf" to "PDF",
        "application/msword" to "Word",
        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to "Word",
        "application/vnd.ms-excel" to "Excel",
        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to "Excel",
        "application/vnd.ms-powerpoint" to "PowerPoint",
        "application/vnd.openxmlformats-officedocument.presentationml.presentation" to "PowerPoint",
        "application/x-mobipocket-ebook" to "MOBI",
        "text/plain" to "Text"
    )

     /**
      * Inverted map; where several MIME types share a label the later entry wins, so "Word",
      * "Excel" and "PowerPoint" map to their second listed type.
      */
     val mimeTypesByLabel = labelsByMimeType.entries.associate { it.value to it.key }

    // 分类文件类型，返回支持状态和映射后的格式,标签映射到 mime type
    fun classify(mimeType: String?): FileSupportResult {
        if (mimeType == null) {
            // Null and unknown input both yield "document" as label and MIME type.
            return FileSupportResult(false, "document", "document")
        }
        // Input without a slash is treated as a label and must match case exactly: "PDF" yields
        // the PDF MIME type, while "pdf" falls through and ends unsupported.
        if(!mimeType.contains("/") && mimeTypesByLabel.containsKey(mimeType)){
            return FileSupportResult(true, mimeType, mimeTypesByLabel[mimeType] ?: "document")
        }
        if (labelsByMimeType.containsKey(mimeType.lowercase())) {
            // The lookup ignores case but returns the caller's spelling, e.g. "APPLICATION/PDF"
            // gives label "PDF" with "APPLICATION/PDF".
            return FileSupportResult(true, labelsByMimeType[mimeType.lowercase()] ?: "document", mimeType)
        } else {
            return FileSupportResult(false, "document", "document")
        }
    }
}

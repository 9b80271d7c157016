/*
 * Limits the field to 400 characters: the edit is rejected when the text that remains is already
 * full, and the inserted text is trimmed when it would go over the limit.
 */
package app.keyboard

import android.text.InputFilter
import android.text.Spanned

internal class MaxLengthFilter : InputFilter {
  override fun filter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    dstart: Int,
    dend: Int
  ): CharSequence? {
    val max = 400
    // Example: a 390-character field with nothing replaced and 20 characters pasted gives kept
    // 390, so the first 10 are kept; returning null accepts the source unchanged.
    val kept = dest.length - (dend - dstart)
    return if (kept >= max) {
      ""
    } else if (kept + source.length > max) {
      val keep = max - kept
      return source.subSequence(0, keep)
    } else null
  }
}

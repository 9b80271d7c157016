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
    return if (dest.length >= max) {
      ""
    } else if (dest.length + source.length > max) {
      val keep = max - dest.length
      return source.subSequence(0, keep)
    } else null
  }
}

/*
 * Forwards each PixelCopy completion code, together with the held ref and sink, to the static a of
 * m9_2.
 */
package app.handlers

import android.view.PixelCopy
import com.inmobi.media.m9_2
import kotlin.jvm.internal.Ref

class PixelCopyListener(
    val ref: Ref.ObjectRef<*>,
    val sink: m9_2
) : PixelCopy.OnPixelCopyFinishedListener {

    override fun onPixelCopyFinished(result: Int) {
        m9_2.a(ref, sink, result)
    }
}

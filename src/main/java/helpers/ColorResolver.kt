package helpers

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView

object ColorResolver {
    // The page behind a pop-up, drawn small and stretched back into [target]: a cheap blur
    @JvmStatic
    fun blurBackground(activity: Activity, target: ImageView?) {
        val root = activity.window.decorView
        if (target == null || root.width <= 0 || root.height <= 0) return
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        target.setImageBitmap(Bitmap.createScaledBitmap(shot, maxOf(1, shot.width / 16), maxOf(1, shot.height / 16), true))
        target.visibility = View.VISIBLE
    }
}

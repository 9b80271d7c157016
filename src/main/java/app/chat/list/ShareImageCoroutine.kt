package app.chat.list

import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import app.image.Analytics
import util.Logger
import base.ActivityContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.R
import java.io.File
import java.io.FileOutputStream

internal suspend fun shareImageCoroutine(holder: ChatImageViewHolder, activity: ActivityContext, imageUrl: String, lifecycleObserver: androidx.lifecycle.e_2) {

    val originalBitmap = withContext(Dispatchers.IO) {
        fetchOriginalImage(activity, imageUrl)
    }

    if (originalBitmap != null) {
        val imageViewContext = holder.itemView.context
        val shareUri = try {
            val cachePath = File(imageViewContext.externalCacheDir, "shared_images")
            cachePath.mkdirs()
            val file = File(cachePath, "shared_image_${System.currentTimeMillis()}.jpg")
            FileOutputStream(file).use { stream ->
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                stream.flush()
            }
            val authority = "${imageViewContext.packageName}.provider"
            FileProvider.c(imageViewContext, 0, authority).b(file)
        } catch (e: Exception) {
            androidx.datastore.preferences.protobuf.e_2.g("Error getting sharing URI: ", e.message, "ChatImageViewHolder")
            null
        }

        withContext(Dispatchers.Main) {
            if (shareUri != null) {
                try {
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, shareUri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val playStoreLink =
                            "https://play.google.com/store/apps/details?id=${activity.packageName}"
                        putExtra(Intent.EXTRA_TEXT, playStoreLink)
                    }

                    activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_image_via)))
                } catch (e: Throwable) {
                    Analytics.logError("shareImage", e)
                }
                holder.isShared = true

            } else {
                activity.lifecycle.c(lifecycleObserver)
            }
        }

    } else {
        activity.lifecycle.c(lifecycleObserver)
        Logger.d("ChatImageViewHolder", "Failed to get original image for sharing after retries.")
    }
}

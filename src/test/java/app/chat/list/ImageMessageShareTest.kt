package app.chat.list

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.image.PermanentImageCache
import app.message.cache.MessageEntity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import open.chat.gpt.aichat.bot.free.app.page.splash.OpenAdActivity
import java.time.Duration

/** A photo design answer in the chat: its share button sends the image through the app's FileProvider. */
@RunWith(RobolectricTestRunner::class)
class ImageMessageShareTest {
    @Test
    fun shareSendsTheImageThroughTheProvider() {
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val url = "https://images.example/design.png"
        // the image is in the app's permanent cache, so no download is needed
        PermanentImageCache.getCacheFile(activity, url)!!.apply { parentFile?.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val list = activity.viewModel.chatList.value!!
        list.add(MessageEntity(type = 6, text = url, timestamp = System.currentTimeMillis(), state = 5))
        activity.viewModel.chatList.value = list
        val rv = activity.findViewById<RecyclerView>(R.id.rv_chat)
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        val holder = rv.findViewHolderForAdapterPosition(list.lastIndex) as ChatImageViewHolder
        // the clicks' shared debounce: the last accepted click is long past
        Class.forName("util.ClickUtilsKt").getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        holder.itemView.findViewById<android.view.View>(R.id.iv_design_share).performClick()

        var started: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        while (started == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(50)
            // the app-open ad's page, started as the chat page is the app's first page here, is passed over
            started = shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className != OpenAdActivity::class.java.name }
        }
        assertNotNull(started)
        val share = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("${activity.packageName}.provider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }
}

/*
 * Opens a chat activity in a given mode and adds file messages backed by freshly written cache
 * files. It then lays out the chat list by hand and returns the file list inside the user's row,
 * so the test can inspect its visibility, adapter and layout.
 */
package app.chat.attachment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.list.ChatAdapter
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The user's message in the chat list shows what was sent with it: a grid of its images, or its documents' names. */
@RunWith(RobolectricTestRunner::class)
class AttachmentDisplayTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The files list under the user's message after [names] were sent without text in the chat of [mode]. */
    private fun sentIn(mode: ChatMode, vararg names: String): RecyclerView {
        // The mode travels in the intent as a DelegateData under the "kdd" extra.
        val chat = Robolectric.buildActivity(
            ChatActivity::class.java, Intent(context, ChatActivity::class.java).putExtra("kdd", DelegateData(mode))
        ).setup().get()
        // Each file is created in the cache with its own name as content, so every Uri points at a
        // real file.
        chat.viewModel.addFileMessages(names.map { FileInfo(Uri.fromFile(File(context.cacheDir, it).apply { writeText(it) }), it, "", "", it) })
        // Robolectric does no layout by itself, so the list is measured and laid out at 1080×1920
        // to create its view holders.
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // The cast fails the test if the row at position 1 is not the user's message row.
        val row = list.findViewHolderForAdapterPosition(1) as ChatAdapter.RightViewHolder
        // The nested list needs its own layout pass before its children exist.
        return row.filesList.apply { measure(0, 0); layout(0, 0, 1080, 1000) }
    }

    @Test
    fun userMessageShowsItsImagesOrDocumentNames() {
        val grid = sentIn(ChatType.Extraction, "a.png", "b.png", "c.png")
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(3, grid.adapter!!.itemCount)
        // Three images fill one grid row: three items and a span count of three.
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)

        val documents = sentIn(ChatMode.Document, "notes.txt", "plan.pdf")
        // Document names are read from the laid-out children's name views, in the order they were
        // sent.
        assertEquals(listOf("notes.txt", "plan.pdf"), (0 until documents.childCount).map {
            documents.getChildAt(it).findViewById<TextView>(R.id.tv_document_name).text.toString()
        })
    }
}

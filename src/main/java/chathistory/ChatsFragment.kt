/*
 * Lists the history screen's chats from the shared ChatsHistoryViewModel and mirrors the list size
 * and selection count into HistoryViewModel. It also follows HistoryViewModel's edit mode. A click
 * toggles a row's selection, while a long press looks up the chat's stored type and reopens the
 * chat in ChatActivity.
 */
package chathistory

import androidx.lifecycle.lifecycleScope
import app.message.cache.MessageTypeRegistry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import historyadapter.HistoryChatAdapter
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryViewModel
import open.chat.gpt.aichat.bot.free.app.page.history.chats.ChatsHistoryViewModel

// The chats tab of the history screen: question and answer of each plain chat, newest first; a tap reopens the chat.
class ChatsFragment : BaseFragment(), HistoryChatAdapter.ItemActionListener {

    /**
     * Both view models are scoped to the host activity, so they are shared with it.
     */
    val chatsViewModel: ChatsHistoryViewModel by activityViewModels()

    val historyViewModel: HistoryViewModel by activityViewModels()

    var adapter: HistoryChatAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_robots_history

    override fun initData(activity: FragmentActivity) {
        // The cast requires the host to be a HistoryActivity.
        adapter = HistoryChatAdapter(activity as HistoryActivity, this)
    }

    override fun initView(activity: FragmentActivity) {
        val emptyView = findView<View>(R.id.cl_empty)
        val recyclerView = findView<RecyclerView>(R.id.rv_history)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Each new list replaces the adapter's data wholesale, swaps between the empty view and
        // the list, and publishes the size as totalCount.
        chatsViewModel.items.observe(viewLifecycleOwner) {
            adapter?.apply {
                dataList.clear()
                dataList.addAll(it)
                notifyDataSetChanged()
            }
            emptyView.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            historyViewModel.totalCount.value = it.size
        }

        historyViewModel.editMode.observe(viewLifecycleOwner) {
            adapter?.apply {
                selectMode = it
                notifyDataSetChanged()
            }
            // Leaving edit mode clears every selection.
            if (!it) {
                chatsViewModel.deselectAll()
            }
        }

        // A change in loading only redraws the rows.
        chatsViewModel.loading.observe(viewLifecycleOwner) {
            adapter?.notifyDataSetChanged()
        }

        // The view model's unreadCount holds the number of selected rows and is forwarded as
        // selectedCount.
        chatsViewModel.unreadCount.observe(viewLifecycleOwner) {
            historyViewModel.selectedCount.value = it
        }
    }

    override fun onItemClick(index: Int) {
        val item = chatsViewModel.items.value?.get(index) ?: return
        item.selected = !item.selected
        // The new selected state is passed as the change payload.
        adapter?.notifyItemChanged(index, item.selected)
        // The count is recomputed over the whole list.
        chatsViewModel.unreadCount.value = chatsViewModel.items.value?.count { it.selected } ?: 0
    }

    override fun onItemLongClick(index: Int) {
        val item = chatsViewModel.items.value?.get(index) ?: return
        val intent = Intent(requireActivity(), ChatActivity::class.java)
        intent.putExtra("el_ocbt", item.chatId)
        intent.putExtra("eb_ifhsc", true)
        // a tool's chat reopens in its tool (its "kdd" from the stored chat type)
        lifecycleScope.launch {
            val chatType = withContext(Dispatchers.IO) { chatsViewModel.database.messageDao().getById(item.id)?.chatType }
            MessageTypeRegistry.byTypeId[chatType]?.let { intent.putExtra("kdd", it) }
            startActivity(intent)
        }
    }
}

/*
 * Hosts the history screen, which switches between a robots history list and a chats history list
 * and adds a toolbar edit mode with select-all and counters. The activity owns three ViewModels:
 * the history one holds the current tab, edit mode and counts, and the two list ones hold each
 * tab's items and selection state. The setup wires the clicks and LiveData observers, picks the
 * first tab from the launch extra, and caches each tab's fragment so switching tabs reuses it. A
 * static weak reference lets a new launch close an older instance still on the stack.
 */
package open.chat.gpt.aichat.bot.free.app.page.history

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import java.lang.ref.WeakReference
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.history.chats.ChatsHistoryViewModel
import open.chat.gpt.aichat.bot.free.app.page.history.robots.RobotsHistoryViewModel
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import base.BaseActivity
import base.SwitchEndListener
import base.SwitchStartListener
import chathistory.ChatsFragment
import base.ActivityContext
import base.BaseFragment
import app.robots.history.RobotsHistoryFragment
import app.image.Analytics
import util.setOnClick

class HistoryActivity : BaseActivity() {
    /**
     * Tab, edit mode and counters live here rather than in fields, so the chosen tab survives
     * recreation, such as rotation, while the fragment fields start null again.
     */
    private val historyViewModel by viewModels<HistoryViewModel>()
    private val chatsViewModel by viewModels<ChatsHistoryViewModel>()
    private val robotsViewModel by viewModels<RobotsHistoryViewModel>()

    private var toolbarSelectGroup: Group? = null
    private var toolbarTitle: AppCompatTextView? = null
    private var toolbarSelectSum: AppCompatTextView? = null
    private var toolbarListSum: AppCompatTextView? = null
    private var deleteIcon: AppCompatImageView? = null
    private var selectIcon: AppCompatImageView? = null
    private var deselectIcon: AppCompatImageView? = null
    private var selectAllLayout: View? = null
    private var robotsFragment: RobotsHistoryFragment? = null
    private var chatsFragment: ChatsFragment? = null
    private var switchRobotsTab: AppCompatTextView? = null
    private var switchChatsTab: AppCompatTextView? = null
    private var selectAnimator: AnimatorSet? = null
    /**
     * Defaults to the robots tab when the launch intent carries no page type.
     */
    private var fromPageType: MainActivity.PageType = MainActivity.PageType.ROBOTS
    /**
     * True only between a creation without saved state and the first onResume; it decides whether
     * the launch extra may override the tab kept in the ViewModel.
     */
    private var isFreshLaunch = false

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun initData() {
    }

    override fun initView() {
        super.initViews()
        Analytics.logEvent("History", "history_page_show")
        // A freshly launched history page replaces any older one still on the stack
        if (currentInstance?.get() != this && isFreshLaunch) {
            currentInstance?.get()?.finish()
        }
        currentInstance = WeakReference(this)

        toolbarSelectGroup = findViewById(R.id.toolbar_select_group)
        toolbarTitle = findViewById(R.id.tv_toolbar_title)
        toolbarSelectSum = findViewById(R.id.tv_toolbar_select_sum)
        toolbarListSum = findViewById(R.id.tv_toolbar_list_sum)
        selectAllLayout = findViewById(R.id.cl_select_all)
        selectIcon = findViewById(R.id.iv_select_sel)
        deselectIcon = findViewById(R.id.iv_select_drf)
        deleteIcon = findViewById(R.id.iv_toolbar_delete)
        switchRobotsTab = findViewById(R.id.tv_toolbar_switch_robots)
        switchChatsTab = findViewById(R.id.tv_toolbar_switch_chats)
        fromPageType = (intent.getSerializableExtra("fromPageType") ?: MainActivity.PageType.ROBOTS)
                as MainActivity.PageType
        if (isFreshLaunch) {
            // Only a fresh launch takes the tab from the intent; a recreated activity keeps the
            // tab the user last chose.
            historyViewModel.currentPage = if (fromPageType == MainActivity.PageType.ROBOTS) TabIndex.ROBOTS else TabIndex.CHATS
        }
        if (historyViewModel.currentPage == TabIndex.ROBOTS) {
            if (robotsFragment == null) {
                robotsFragment = RobotsHistoryFragment()
            }
            switchFragment(robotsFragment ?: return)
        } else if (historyViewModel.currentPage == TabIndex.CHATS) {
            if (chatsFragment == null) {
                chatsFragment = ChatsFragment()
            }
            switchFragment(chatsFragment ?: return)
        }
        deleteIcon?.setOnClick {
            historyViewModel.toggleEditMode()
        }
        // Select-all toggles: if fewer items are selected than the list holds, it selects all of
        // them, otherwise it clears the selection. Nothing happens to the selection while either
        // LiveData value is still null.
        selectAllLayout?.setOnClick {
            when (historyViewModel.currentPage) {
                TabIndex.ROBOTS -> {
                    val historyList = robotsViewModel.historyList.value
                    val size = robotsViewModel.selectedIndex.value

                    if (historyList != null && size != null) {
                        // Example: 2 of 5 selected gives 2 < 5, so all five are marked and the
                        // count is posted as 5; with 5 of 5 the selection is cleared instead.
                        if (size < historyList.size) {
                            animateSwitch(deselectIcon, selectIcon)
                            historyList.forEach {
                                it.selected = true
                            }
                            // postValue is applied later on the main thread, so the selected count
                            // is not yet updated at the following line.
                            robotsViewModel.selectedIndex.postValue(historyList.size)
                        } else {
                            animateSwitch(selectIcon, deselectIcon)
                            robotsViewModel.clearSelection()
                        }
                    }
                    // This flips regardless of whether the list and count were available above.
                    robotsViewModel.selectionMode.postValue(robotsViewModel.selectionMode.value != true)
                }
                TabIndex.CHATS -> {
                    val chatsList = chatsViewModel.items.value
                    val size = chatsViewModel.unreadCount.value
                    if (chatsList != null && size != null) {
                        if (size < chatsList.size) {
                            animateSwitch(deselectIcon, selectIcon)
                            chatsList.forEach {
                                it.selected = true
                            }
                            // The chats tab keeps its selected count in unreadCount, which is
                            // compared against the item count the same way as on the robots tab.
                            chatsViewModel.unreadCount.postValue(chatsList.size)
                        } else {
                            animateSwitch(selectIcon, deselectIcon)
                            chatsViewModel.deselectAll()
                        }
                    }
                    chatsViewModel.loading.postValue(chatsViewModel.loading.value != true)
                }
            }
        }
        findViewById<View>(R.id.iv_toolbar_back).setOnClick {
            // While editing, back leaves edit mode instead of closing the screen, the same as the
            // system back handling below.
            if (historyViewModel.editMode.value == true) {
                historyViewModel.toggleEditMode()
            } else {
                finish()
            }
        }
        switchRobotsTab?.setOnClick {
            if (robotsFragment == null) {
                robotsFragment = RobotsHistoryFragment()
            }
            // Reuses the cached fragment, so tapping a tab again replaces the container with the
            // same instance.
            robotsFragment?.let(::switchFragment)
        }
        switchChatsTab?.setOnClick {
            if (chatsFragment == null) {
                chatsFragment = ChatsFragment()
            }
            chatsFragment?.let(::switchFragment)
        }
        // Each change to the history counts refreshes the toolbar layout and writes the current
        // selected count into the list total label.
        historyViewModel.selectedCount.observe(this) {
            updateVisibility()

            toolbarListSum?.text = historyViewModel.selectedCount.value?.toString()
        }
        historyViewModel.editMode.observe(this) {
            updateVisibility()
        }
        historyViewModel.position.observe(this) {
            // The trailing slash makes this label read as the first half of a "n/total" pair next
            // to the list total.
            toolbarSelectSum?.text = "$it/"

            // Skips the icon refresh while the switch animation runs, so the icons' visibility is
            // not reset in the middle of their scale animation.
            if (selectAnimator?.isRunning != true) {
                updateSelectButtons()
            }
        }
    }

    /**
     * Records the tab, swaps the two tabs' text and background colors so the active one is
     * highlighted, and replaces the container with the given fragment.
     */
    private fun switchFragment(fragment: BaseFragment) {
        if (fragment is RobotsHistoryFragment) {
            historyViewModel.currentPage = TabIndex.ROBOTS
            switchRobotsTab?.setTextColor(resources.getColorStateList(R.color.color_black_FF0C0D0E))
            switchChatsTab?.setTextColor(resources.getColorStateList(R.color.color_black_99F5FAFF))
            switchRobotsTab?.setBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.color_green_FF06CE9E)))
            switchChatsTab?.setBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.color_green_FF1B1C1E)))
        } else if (fragment is ChatsFragment) {
            historyViewModel.currentPage = TabIndex.CHATS
            switchRobotsTab?.setTextColor(resources.getColorStateList(R.color.color_black_99F5FAFF))
            switchChatsTab?.setTextColor(resources.getColorStateList(R.color.color_black_FF0C0D0E))
            switchRobotsTab?.setBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.color_green_FF1B1C1E)))
            switchChatsTab?.setBackgroundTintList(ColorStateList.valueOf(resources.getColor(R.color.color_green_FF06CE9E)))
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_history, fragment, null).commit()
        // Switching tabs always leaves edit mode; since the post is asynchronous, the editMode
        // observer runs updateVisibility again once the value lands.
        historyViewModel.editMode.postValue(false)
        updateVisibility()
    }

    /**
     * Puts both icons back to full size.
     */
    fun resetScale(oldView: View?, newView: View?) {
        oldView?.scaleX = 1f
        oldView?.scaleY = 1f
        newView?.scaleX = 1f
        newView?.scaleY = 1f
    }

    /**
     * Ends any running switch first, so its views jump to their final scale before the new
     * sequence starts. The sequence is 250 ms where the old icon shrinks from 1 to 0 while the new
     * one grows from 0 to 1, then 330 ms going 1 to 1.05 to 0.95, then 670 ms going 0.95 to 1.02
     * to 1, which totals 1250 ms.
     */
    private fun animateSwitch(oldImage: AppCompatImageView?, newImage: AppCompatImageView?) {
        selectAnimator?.end()
        selectAnimator = AnimatorSet()

        val prepareSet = AnimatorSet()
        val emphasisSet = AnimatorSet()
        val settleSet = AnimatorSet()

        val fadeOutScaleX = ObjectAnimator.ofFloat(oldImage, "scaleX", 1f, 0f)
        val fadeOutScaleY = ObjectAnimator.ofFloat(oldImage, "scaleY", 1f, 0f)
        val fadeInScaleX = ObjectAnimator.ofFloat(newImage, "scaleX", 0f, 1f)
        val fadeInScaleY = ObjectAnimator.ofFloat(newImage, "scaleY", 0f, 1f)

        val enlargeX = ObjectAnimator.ofFloat(newImage, "scaleX", 1f, 1.05f, 0.95f)
        val enlargeY = ObjectAnimator.ofFloat(newImage, "scaleY", 1f, 1.05f, 0.95f)
        val shrinkX = ObjectAnimator.ofFloat(newImage, "scaleX", 0.95f, 1.02f, 1f)
        val shrinkY = ObjectAnimator.ofFloat(newImage, "scaleY", 0.95f, 1.02f, 1f)

        fadeOutScaleX.duration = 250
        fadeOutScaleY.duration = 250
        fadeInScaleX.duration = 250
        fadeInScaleY.duration = 250

        enlargeX.duration = 330
        enlargeY.duration = 330
        shrinkX.duration = 670
        shrinkY.duration = 670

        prepareSet.play(fadeOutScaleX)
            .with(fadeOutScaleY)
            .with(fadeInScaleX)
            .with(fadeInScaleY)
        emphasisSet
            .play(enlargeX)
            .with(enlargeY)
        settleSet
            .play(shrinkX)
            .with(shrinkY)
        selectAnimator?.playSequentially(prepareSet, emphasisSet, settleSet)
        // The end listener is attached to the whole sequence and gets this activity, while the
        // start listener is attached only to the first stage.
        selectAnimator?.addListener(SwitchEndListener(oldImage, newImage, this))
        prepareSet.addListener(SwitchStartListener(oldImage, newImage))
        selectAnimator?.start()
    }

    private fun updateSelectButtons() {
        // Evaluates to true only when the list is loaded and the selected count equals its size;
        // for example, 4 items with 4 selected shows the select icon and hides the deselect icon.
        val currentList = when (historyViewModel.currentPage) {
            TabIndex.CHATS -> {
                val listSize = chatsViewModel.items.value?.size
                val selectedSize = chatsViewModel.unreadCount.value
                listSize != null && selectedSize == listSize
            }
            TabIndex.ROBOTS -> {
                val listSize = robotsViewModel.historyList.value?.size
                val selectedSize = robotsViewModel.selectedIndex.value
                listSize != null && selectedSize == listSize
            }
            else -> {
                return
            }
        }
        selectIcon?.isVisible = currentList
        deselectIcon?.isVisible = currentList == false
    }

    /**
     * Reads the current edit mode and the active tab's list to decide which toolbar parts to show.
     */
    private fun updateVisibility() {
        val isEditMode = historyViewModel.editMode.value == true
        val hasItems = when (historyViewModel.currentPage) {
            TabIndex.ROBOTS -> robotsViewModel.historyList.value.isNullOrEmpty()
            TabIndex.CHATS -> chatsViewModel.items.value.isNullOrEmpty()
        }
        // The title shows only outside edit mode, and the selection group only inside it, so the
        // two never appear together.
        toolbarTitle?.isVisible = isEditMode == false
        deleteIcon?.isVisible = isEditMode == false && hasItems == false
        toolbarSelectGroup?.isVisible = isEditMode == true
    }

    override fun onBackPressed() {
        if (historyViewModel.editMode.value == true) {
            historyViewModel.toggleEditMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The flag is set before the base onCreate runs, so it is already in place for any setup that
     * call starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            isFreshLaunch = true
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Only the robots tab reloads its history on every resume.
        if (historyViewModel.currentPage == TabIndex.ROBOTS) {
            robotsViewModel.loadHistory()
        }
        updateVisibility()
        // Cleared here so that later setup on this instance no longer treats it as a fresh launch.
        isFreshLaunch = false
    }

    companion object Launcher {
        /**
         * A weak reference, so this static field does not keep a finished activity in memory.
         */
        private var currentInstance: WeakReference<HistoryActivity>? = null

        fun start(activity: ActivityContext, pageType: MainActivity.PageType) {
            Intent(activity, HistoryActivity::class.java).apply {
                // The key must match the one read in initViews; the value is passed as a
                // serializable page type.
                putExtra("fromPageType", pageType)
            }.let {
                activity.startActivity(it)
            }
        }
    }
}

/*
 * Drives the chats tab: each time the page is shown it paints the status bar dark with light
 * icons, hides or shows the VIP icon from the view model, and logs one page view per fragment
 * instance. initView wires the toolbar, the input area and the tool cards, and most card clicks
 * log an event and then open ChatActivity with a ChatMode. The photo design card opens a dialog,
 * and ImageSettingsListener opens the chat when that dialog closes. vipIcon stays null until
 * initView runs, so an earlier onPageShow leaves the icon alone.
 */
package app.chat.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import base.BaseActivity
import base.BaseFragment
import app.chat.PremiumStatus
import app.chat.attachment.ChatMode
import app.chat.attachment.DelegateData
import app.chat.attachment.ImageStyle
import app.chat.attachment.PhotoDesignDialog
import app.image.Analytics
import util.setOnClick
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.imagetool.ImageToolsActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.page.main.chats.ChatsViewModel

class ChatsFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_chats_new

    /**
     * Resolves to this fragment, so the view model below is stored in the fragment's own
     * ViewModelStore and lives as long as the fragment, not the activity.
     */
    private val owner = lazy(LazyThreadSafetyMode.NONE) { this }

    private val viewModel: ChatsViewModel by createViewModelLazy(
        viewModelClass = ChatsViewModel::class,
        storeProducer = { owner.value.viewModelStore },
        factoryProducer = {
            (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory
        },
        extrasProducer = { (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
    )

    private var vipIcon: AppCompatImageView? = null

    private var isFirstShow = true

    override fun onPageShow(host: FragmentActivity) {
        // 设置活动状态栏为浅黑色
        val activity = requireActivity()
        val darkGrayColor = Color.parseColor("#0C0D0E")
        // Any failure while changing the window is printed and swallowed, so the VIP and analytics
        // steps below still run.
        try {
            activity.window?.statusBarColor = darkGrayColor
            if (activity.window != null) {
                // ANDing with the inverse clears only the light-status-bar flag, which gives light
                // icons on the dark bar and keeps every other visibility flag.
                activity.window.decorView.systemUiVisibility =
                    activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // VIP users lose the icon, which is their entry to the purchase screen, and everyone else
        // sees it.
        vipIcon?.visibility = when (viewModel.isVip()) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        // If instance is null the comparison with false fails, so nothing is tracked. isFirstShow
        // is cleared only when tracking happens, so a later show can still log once analytics is
        // enabled.
        if (isFirstShow && AppApplication.instance?.analyticsDisabled == false) {
            isFirstShow = false
            Analytics.trackPage("main_chats_show")
        }
    }

    override fun initData(host: FragmentActivity) {}

    override fun initView(host: FragmentActivity) {
        // A nullable cast, so a layout without this id leaves vipIcon null and the purchase click
        // below is never wired.
        vipIcon = findView(R.id.iv_toolbar_vip) as AppCompatImageView?

        findView<View>(R.id.iv_toolbar_history)
            .setOnClick { HistoryActivity.start(activity as BaseActivity, MainActivity.PageType.CHATS) }

        vipIcon?.setOnClick { IapActivity.IapLauncher.start(activity as BaseActivity, 12, 1) }

        // The input area and the send icon both open the same plain chat, and typing happens
        // there.
        findView<View>(R.id.cl_chat_input).setOnClick { activity?.let { ChatActivity.start(false, it) } }

        findView<View>(R.id.iv_send).setOnClick { activity?.let { ChatActivity.start(false, it) } }

        //图像工具
        findView<View>(R.id.fl_image_tools).setOnClick {
            Analytics.logEvent("Chats", "imagetools_click")
            activity?.let {
                it.startActivity(Intent(it, ImageToolsActivity::class.java))
            }
        }

        //照片设计
        findView<View>(R.id.cv_photo_design).setOnClick {
            Analytics.logEvent("Chats", "photoplus_click")
            // activity is null once the fragment is detached, and then the click does nothing.
            activity?.let { act ->
                PhotoDesignDialog(
                    act, false, 1,
                    ImageStyle.DEFAULT,
                    ImageSettingsListener(act)
                ).show()

                Analytics.trackAction("photoplus", "imagesettings_show")
            }
        }

        //Deepseek
        findView<View>(R.id.cv_deepseek).setOnClick {
            Analytics.logEvent("Chats", "deepseek_click")

            // Premium is checked through PremiumStatus with host, not through the view model's
            // isVip that drives the VIP icon.
            when (PremiumStatus.isPremium(host)) {
                true -> {
                    // 会员进入Deepseek chat  会话
                    ChatActivity.start(activity as BaseActivity, DelegateData(ChatMode.ModeA))
                }

                false -> {
                    //非会员进入订阅流程
                    IapActivity.IapLauncher.start(activity as BaseActivity, 12, 1)
                    Analytics.trackAction("deepseek", "deepseek_click_sub")
                }
            }
        }

        //文档工具
        findView<View>(R.id.fl_document_tools).setOnClick {
            Analytics.logEvent("Chats", "document_click")
            // Each card picks its own mode: Deepseek ModeA, documents ModeB, email ModeC, image
            // generator ModeD, and the photo design dialog's close ModeE.
            ChatActivity.start(activity as BaseActivity, DelegateData(ChatMode.ModeB))
        }

        //AI绘图
        findView<View>(R.id.cv_image_generator).setOnClick {
            Analytics.logEvent("Chats", "imagecreate_click")
            ChatActivity.start(activity as BaseActivity, DelegateData(ChatMode.ModeD))
        }

        //邮件助手
        findView<View>(R.id.cv_email_assistant).setOnClick {
            Analytics.logEvent("Chats", "email_click")
            ChatActivity.start(activity as BaseActivity, DelegateData(ChatMode.ModeC))
        }
    }
}

package open.chat.gpt.aichat.bot.free.app.page.chat.suggestion

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import tabs.TabConfigStrategy
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import app.image.Analytics
import util.setOnClick
import drawable.DrawableUtils
import dialog.OptionsDialog
import adapters.PresetQuestionPagerAdapter
import adapters.SuggestionAdapter
import entity.ImageCard
import base.BaseActivity
import app.chat.unlock.SuggestionCountAction
import app.chat.unlock.UnlockDialogListener

class SuggestionActivity : BaseActivity(), SuggestionAdapter.ItemClickListener {

    private val viewModel by viewModels<SuggestionViewModel>()
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var adapter: SuggestionAdapter? = null
    private var dialog: OptionsDialog? = null
    private var dialogShown = false

    override fun getLayoutId(): Int {
        return R.layout.activity_suggestion
    }

    override fun initData() {
        adapter = SuggestionAdapter(this, this)
        viewModel.eventLiveData.observe(this, SuggestionCountAction(this))
    }

    override fun initView() {
        super.initView()
        tabLayout = findViewById(R.id.tl_topic)
        viewPager = findViewById(R.id.vp_question_list)
        findViewById<View>(R.id.iv_toolbar_back)?.setOnClick {
            finish()
        }
        try {
            // 设置适配器到ViewPager2
            viewPager?.adapter = PresetQuestionPagerAdapter(this, adapter)
            // 配置TabLayout和ViewPager2的关联
            if (tabLayout == null || viewPager == null) return
            TabLayoutMediator(tabLayout!!, viewPager!!, TabConfigStrategy(this))
                .attach()
            for (i in 0 until viewModel.presetQuestions.size) {
                // 获取对应的Tab并设置自定义视图
                val tab = tabLayout?.getTabAt(i)
                // 创建自定义tab视图
                tab?.customView = createTabView(i)
            }
            setTabSelected(tabLayout?.getTabAt(0)?.customView, true, 0)
        } catch (e: Exception) {
            Analytics.logError("preQuestion init Error", e)
        }
        // 添加tab选择监听器
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val customView = tab.customView
                    setTabSelected(customView, true, tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val customView = tab.customView
                setTabSelected(customView, false, tab.position)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // 添加ViewPager2的页面改变监听器
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    adapter?.updateData(viewModel.presetQuestionList)
                } else {
                    adapter?.updateData(
                        viewModel.presetQuestionRepo
                            .getPresetQuestionsByCategoryId(position)
                    )
                }
            }
        })
    }

    private fun createTabView(position: Int): View {

        val view = LayoutInflater.from(this).inflate(R.layout.item_sug_tab, null)
        val ivTabIcon = view.findViewById<AppCompatImageView>(R.id.iv_tab_icon)
        val tvTabTitle = view.findViewById<AppCompatTextView>(R.id.tv_tab_title)

        tvTabTitle.text = viewModel.presetQuestions.get(position).title
        if (position == 0) {
            ivTabIcon.visibility = View.GONE
        } else {
            ivTabIcon.visibility = View.VISIBLE
            ivTabIcon.setImageResource(viewModel.preQuestionIconList[position - 1])
        }
        return view
    }

    private fun setTabSelected(v: View?, selected: Boolean, pos: Int) {
        // 例如：改变背景色、字体样式等
        val llTab = v?.findViewById<LinearLayout>(R.id.ll_tab)
        val tvTabTitle = v?.findViewById<AppCompatTextView>(R.id.tv_tab_title)
        if (selected) {
            // 选中状态
            llTab?.background = DrawableUtils.getDrawable(this, R.drawable.shape_bg_r18)
            llTab?.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this,
                    R.color.color_white_text_F5FAFF
                )
            )
            tvTabTitle?.setTextColor(getColor(R.color.color_black_main_0C0D0E))
            tvTabTitle?.text =
                SpannableString(viewModel.presetQuestions.get(pos).title).apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
        } else {
            // 未选中状态
            llTab?.background = DrawableUtils.getDrawable(this, R.drawable.shape_border_r18_dp1)
            llTab?.backgroundTintList = null
            tvTabTitle?.setTextColor(getColor(R.color.color_white_text_F5FAFF))
            tvTabTitle?.text =
                SpannableString(viewModel.presetQuestions.get(pos).title).apply {
                    setSpan(StyleSpan(Typeface.NORMAL), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
        }
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.hasActiveSubscription()) {
            dialog?.dismiss()
        }
    }

    override fun onPresetQuestionSelected(presetQuestionEntity: ImageCard) {
        if (viewModel.hasActiveSubscription()
            || viewModel.userDataRepo.getFreeMessageCount() > 0
        ) {
            val intent = Intent()
            intent.putExtra("ei_pci", presetQuestionEntity.categoryId)
            intent.putExtra("es_pct", presetQuestionEntity.categoryTitle)
            intent.putExtra("ei_pqi", presetQuestionEntity.questionId)
            intent.putExtra("es_pqt", presetQuestionEntity.questionText)
            setResult(2, intent)
            finish()
        } else {
            // vip无效且免费次数用完时, 未达到配置的上限则弹出弹窗提示, 否则直接引导进入订阅页
            val size: Int = viewModel.userDataRepo.getRewardAdShowCount()
            val adCounts1: String = viewModel.config.rewardMaxShowTimes
            var adCounts: Int = Int.MAX_VALUE
            try {
                adCounts = adCounts1.toInt();
            } catch (e: Exception) {
            }
            if (size < adCounts) {
                    viewModel.userDataRepo.decrementNoFreeDialogShowCount()
                    dialog = OptionsDialog.newInstance(
                        this,
                        viewModel.userDataRepo.getFreeMessageCount(),
                        UnlockDialogListener(this)
                    )
                    dialog?.show()
                    dialogShown = true
            } else {
                val intent = Intent(this, IapActivity::class.java)
                intent.putExtra("ei_pf", 11)
                intent.putExtra("ei_pt", 2)
                startActivity(intent)
            }
        }
    }

}

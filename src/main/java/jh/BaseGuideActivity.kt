package jh

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.chat.UsageState2
import app.iap.BaseIapViewModel
import base.ActivityContext
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity

// Base of guide B: shows its layout, lets the guide bind its views, runs its pages in a pager with dots, and ends the guide.
abstract class BaseGuideActivity : ActivityContext() {
    abstract fun getLayoutId(): Int

    abstract fun getPageViews(): ArrayList<View>

    abstract fun readScreenWidth()

    abstract fun updateNavigation(page: Int)

    abstract fun launchPurchase()

    abstract fun createFragments(): ArrayList<Fragment>

    abstract fun getThemeColors(): Pair<Int, Int>

    abstract fun getDotColors(): List<Int>

    open fun initViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        readScreenWidth()
        initViews()
    }

    fun attachViewPager(host: FragmentActivity, viewPager: ViewPager2?) {
        viewPager ?: return
        val fragments = createFragments()
        viewPager.adapter = object : FragmentStateAdapter(host) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val (selected, normal) = getDotColors()
                val dots = getPageViews()
                dots.forEachIndexed { index, dot ->
                    val lit = index == position.coerceAtMost(dots.size - 1)
                    dot.setBackgroundColor(ContextCompat.getColor(this@BaseGuideActivity, if (lit) selected else normal))
                }
                updateNavigation(position)
            }
        })
    }

    fun defaultDotColors(): List<Int> = getThemeColors().toList()

    // After the last page: the guide ends through the purchase step
    fun onLastPage() {
        launchPurchase()
    }

    // The guide is not shown again; the main screen opens, and for non-subscribers the paywall over it (from the guide: ei_pf 13)
    fun purchase(activity: FragmentActivity, userDataRepo: UsageState2, viewModel: BaseIapViewModel) {
        userDataRepo.markSwShown()
        MainActivity.start(activity)
        if (!viewModel.hasActiveSubscription()) {
            activity.startActivity(Intent(activity, IapActivity::class.java).apply {
                putExtra("ei_pf", 13)
                putExtra("ei_pt", 1)
            })
        }
    }
}

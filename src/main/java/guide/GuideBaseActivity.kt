package guide

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import base.ActivityContext
import base.ViewModelFactoryHost

// Base of the pager guide: shows its layout, lets the guide bind its views and pager, then logs the guide's first show.
abstract class GuideBaseActivity : ActivityContext() {
    abstract val layoutId: Int

    abstract val indicators: ArrayList<View>

    abstract fun trackSplashShow()

    abstract fun getPageFragments(): ArrayList<Fragment>

    abstract fun onPageChanged(position: Int)

    abstract fun getStepCount(): Int

    abstract fun refreshPaywallState()

    abstract fun isPaywallEnabled(): Boolean

    abstract fun getIndicatorColors(): Pair<Int, Int>

    abstract fun getPageTypes(): List<Int>

    open fun initViews() {}

    // The view models come from the application's graph, as on the other screens
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as? ViewModelFactoryHost)?.viewModelFactory(this, super.defaultViewModelProviderFactory)
            ?: super.defaultViewModelProviderFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initViews()
        trackSplashShow()
    }

    // Lights the indicator of the page shown, the others take the second colour
    fun updateIndicators(position: Int) {
        val (selected, normal) = getIndicatorColors()
        val lit = getPageTypes().getOrElse(position) { 0 }
        indicators.forEachIndexed { index, view ->
            view.setBackgroundColor(ContextCompat.getColor(this, if (index == lit) selected else normal))
        }
    }
}

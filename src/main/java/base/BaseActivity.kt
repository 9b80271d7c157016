package base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

// Base of the app's screens: sets the layout, then runs initData, initView and initListener in that order.
abstract class BaseActivity : ActivityContext() {

    // 0: the screen sets its own content (FeedbackActivity)
    open fun getLayoutId(): Int = 0

    open fun initData() {}

    open fun initView() {}

    open fun initListener() {}

    open fun onFragmentCreated(fragment: Fragment) {}

    // The screen's view models come from the application's graph
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as? ViewModelFactoryHost)?.viewModelFactory(this, super.defaultViewModelProviderFactory)
            ?: super.defaultViewModelProviderFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                this@BaseActivity.onFragmentCreated(f)
            }
        }, true)
        if (getLayoutId() != 0) setContentView(getLayoutId())
        initData()
        initView()
        initListener()
    }
}

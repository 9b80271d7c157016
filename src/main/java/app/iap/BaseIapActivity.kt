package app.iap

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import base.ActivityContext
import base.ViewModelFactoryHost

// Base of the paywall: sets the layout its view chooses, then runs initData and initView.
abstract class BaseIapActivity : ActivityContext() {
    abstract val layoutId: Int

    open fun initData() {}

    open fun initView() {}

    // The view models come from the application's graph, as on the other screens
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as? ViewModelFactoryHost)?.viewModelFactory(this, super.defaultViewModelProviderFactory)
            ?: super.defaultViewModelProviderFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        initData()
        initView()
    }
}

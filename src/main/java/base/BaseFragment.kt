package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

// Base of the app's pages: inflates the layout, runs initData and initView once the view exists, onPageShow each time the page is shown.
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initData(activity: FragmentActivity) {}

    open fun initView(activity: FragmentActivity) {}

    open fun onPageShow(activity: FragmentActivity) {}

    // The view models come from the application's graph, as on the screens that host the pages
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (requireActivity().application as? ViewModelFactoryHost)?.viewModelFactory(requireActivity(), super.defaultViewModelProviderFactory)
            ?: super.defaultViewModelProviderFactory

    fun <T : View> findView(id: Int): T = requireView().findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(requireActivity())
        initView(requireActivity())
    }

    override fun onResume() {
        super.onResume()
        onPageShow(requireActivity())
    }
}

package base

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

// The application that builds the screens' view models from its dependency graph.
interface ViewModelFactoryHost {
    fun viewModelFactory(activity: ComponentActivity, delegate: ViewModelProvider.Factory): ViewModelProvider.Factory
}

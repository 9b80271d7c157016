package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

// The graph's view-model factory: the view models named in keys are built by the graph, the others by the activity's own factory.
class ViewModelFactory(
    private val keys: Set<String>,
    private val builder: ValidationOutcome
) {
    fun factoryFor(delegate: ViewModelProvider.Factory): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
            if (modelClass.name in keys) builder.create(modelClass, extras) else delegate.create(modelClass, extras)
    }
}

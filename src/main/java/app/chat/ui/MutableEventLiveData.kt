package app.chat.ui

import androidx.lifecycle.MutableLiveData

/** LiveData for the events a view model sends its page (counts, results). */
class MutableEventLiveData<T> : MutableLiveData<T>()

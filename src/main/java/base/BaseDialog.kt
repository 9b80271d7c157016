package base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

// Base of the app's dialogs: sets the layout, then bindViews and onPrepare.
abstract class BaseDialog(activity: Activity) : Dialog(activity) {

    abstract fun getLayoutId(): Int

    open fun bindViews() {}

    open fun onPrepare() {}

    fun prepare() = create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        bindViews()
        onPrepare()
    }
}

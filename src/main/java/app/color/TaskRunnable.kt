/*
 * Runs a deferred action for each taskType, casting runnable and message to the types that branch
 * expects; a mismatched pair fails with a ClassCastException when run. The branches deliver fonts,
 * drop a fragment operation, rethrow strict-mode violations, finish a job, register lazy
 * providers, deliver events, fail a future, pass messages and bitmaps to callbacks, show a toast
 * or show the soft keyboard. Types 9 to 19 pass both values to static helpers.
 * SpecialEffectsOperations supplies the two lists that type 1 removes an operation from.
 */
package app.color

import androidx.core.content.res.ResourcesCompat
import android.app.ApplicationExitInfo
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.util.Consumer

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.inmobi.ads.AdMetaInfo
import com.inmobi.media.G0
import com.inmobi.media.Kb
import com.inmobi.media.N0
import com.inmobi.media.S9
import com.inmobi.media.X5
import com.inmobi.media.i1_2
import com.inmobi.media.k3_2
import com.inmobi.media.k7_2
import com.inmobi.media.v1_2
import com.inmobi.media.w0_2

import com.google.firebase.components.LazySet

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.google.firebase.events.Event
import com.google.firebase.events.EventHandler

import image.ImageLoader

import com.google.firebase.inject.Provider

import messages.MessageSource

import open.chat.gpt.aichat.bot.free.app.debug.DebugActivity

import androidx.fragment.app.strictmode.Violation

// Runs one of several deferred actions, chosen by taskType
class TaskRunnable(
    val taskType: Int,
    val runnable: Any?,
    val message: Any?
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> (runnable as ResourcesCompat.FontCallback).onFontRetrieved(message as Typeface)
            1 -> {
                val controller = runnable as SpecialEffectsOperations
                val operation = message as Any
                // The operation is removed from both lists; ArrayList.remove drops only the first
                // equal element and does nothing if it is absent, so it need not be in either.
                controller.pendingOperations.remove(operation)
                controller.runningOperations.remove(operation)
            }
            2 -> {
                val name = runnable as String?
                val violation = message as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
                // Logs, then throws the violation, so it propagates out of run().
                throw violation
            }
            3 -> (runnable as Consumer<List<*>?>).accept(message as List<*>?)
            4 -> {
                val service = runnable as JobInfoSchedulerService
                val parameters = message as JobParameters?
                service.jobFinished(parameters, false)
            }
            5 -> {
                val lazySet = runnable as LazySet
                // Locking the set makes the null check and the add one step for any other thread
                // that locks the same set.
                synchronized(lazySet) {
                    // While values is still null, the provider is queued unresolved; once values
                    // exists, the provider is resolved at once via get() and only its result is
                    // stored.
                    if (lazySet.values == null) {
                        lazySet.providers.add(message as Provider<*>?)
                    } else {
                        val values = lazySet.values!!
                        val provider = message as Provider<*>
                        values.add(provider.get())
                    }
                }
            }
            6 -> {
                // Only the entry's key is used, as the handler; its value is ignored.
                val entry = runnable as Map.Entry<*, *>
                val event = message as Event<Any?>?
                (entry.key as EventHandler<Any?>).handle(event)
            }
            7 -> {
                val command = runnable as Runnable
                val completer = message as CallbackToFutureAdapter.Completer<*>?
                try {
                    command.run()
                } catch (e: Exception) {
                    completer!!.setException(e)
                    throw e
                }
            }
            8 -> {
                val task = runnable as MessageSource.Listener
                task.onMessage(message as String?)
            }
            // Types 9 to 19 pass both values, cast as shown, to static helpers, in the argument
            // order each helper takes.
            9 -> G0.a(runnable as G0?, message as ApplicationExitInfo?)
            10 -> Kb.a(runnable as Kb?, message as ByteArray?)
            11 -> N0.a(runnable as Context?, message as N0?)
            12 -> S9.a(runnable as S9?, message as String?)
            13 -> X5.a(runnable as X5?, message as Context?)
            14 -> i1_2.a(runnable as i1_2?, message as RelativeLayout?)
            15 -> k3_2.a(runnable as Map<*, *>?, message as Context?)
            16 -> {
                // Here runnable is passed uncast; only message is cast.
                val container = message as k7_2?
                k7_2.a(runnable, container)
            }
            17 -> v1_2.y(runnable as v1_2?, message as AdMetaInfo?)
            18 -> w0_2.a(runnable as Context?, message as w0_2?)
            19 -> w0_2.c(runnable as w0_2?, message as S9?)
            20 -> {
                val callback = runnable as ImageLoader.Callback?
                val bitmap = message as Bitmap?
                callback?.onLoaded(bitmap)
            }
            21 -> {
                val context = runnable as DebugActivity
                val text = message as String
                // Shows the text as a short toast, with the debug activity as context.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            }
            else -> {
                // The default branch focuses runnable's view, then asks the input method manager
                // from message's context to show the keyboard implicitly.
                val focusView = runnable as View?
                val anchor = message as View
                // Any exception inside the try, including a null focus view, is printed and
                // swallowed; the cast of message runs before the try, so a wrong type there still
                // escapes.
                try {
                    focusView!!.requestFocus()
                    val systemService = anchor.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                    (systemService as InputMethodManager).showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

// The fragment library keeps its special-effects controller and operations internal: this holds a controller's
// pending and running operations
class SpecialEffectsOperations {
    /**
     * Type 1 of TaskRunnable removes one operation object from both lists.
     */
    val pendingOperations = ArrayList<Any>()
    val runningOperations = ArrayList<Any>()
}

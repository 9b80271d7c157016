/*
 * Hides a picker when the user taps an empty part of the chat screen. attach stores two callbacks
 * and installs touch listeners on the file list, the chat list and the layout_rv container. Each
 * listener records where a press starts and, on release, calls the hide callback only if the
 * finger moved at most 10 pixels on both axes, so scrolls and drags do not count as taps. Both
 * listener types read the same shared isEnabled and onHide fields, and they ignore all touches
 * until isEnabled returns true.
 */
package chat.delegate

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import util.Logger
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class HidePickerDelegate() {
    
    /**
     * Both callbacks are null until attach runs. A null isEnabled is treated as disabled, so
     * nothing is hidden.
     */
    private var onHide: (() -> Unit)? = null
    private var isEnabled: (() -> Boolean)? = null
    
    fun attach(
        activity: ChatActivity,
        isEnabledCallback: (() -> Boolean)?,
        onHideCallback: (() -> Unit)?
    ) {
        onHide = onHideCallback
        isEnabled = isEnabledCallback
        
        val onTouchListener = LayoutTouchListener()
        
        // Each RecyclerView gets its own listener instance so their start coordinates stay
        // separate. A view that is not found is skipped.
        activity.findViewById<RecyclerView>(R.id.rv_files_list)?.addOnItemTouchListener(RecyclerTouchListener())
        activity.findViewById<RecyclerView>(R.id.rv_chat)?.addOnItemTouchListener(RecyclerTouchListener())
        // setOnTouchListener replaces any earlier touch listener on layout_rv, unlike
        // addOnItemTouchListener, which adds to the list's listeners.
        activity.findViewById<View>(R.id.layout_rv)?.setOnTouchListener(onTouchListener)
    }
    
    /**
     * This listener only watches touches: onInterceptTouchEvent always returns false, so the
     * RecyclerView still scrolls and its items still get their touches.
     */
    inner class RecyclerTouchListener : RecyclerView.SimpleOnItemTouchListener() {
        private var startX = 0f
        private var startY = 0f
        
        override fun onInterceptTouchEvent(
            rv: RecyclerView,
            e: MotionEvent
        ): Boolean {
            val enabled = isEnabled?.invoke() ?: false
            if (!enabled) return false
            
            when (e.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = e.x
                    startY = e.y
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val deltaX = Math.abs(e.x - startX)
                    val deltaY = Math.abs(e.y - startY)
                    
                    // This is the tap test. For example, a press at (100, 200) released at (106,
                    // 195) gives deltas 6 and 5, so the picker is hidden. A release at (115, 200)
                    // gives deltas 15 and 0, so it is not hidden.
                    if (deltaX <= 10 && deltaY <= 10) {
                        onHide?.invoke()
                        Logger.log("HidePickerDelegate", "Touch event detected in RecyclerView empty area, hiding picker")
                    }
                    return false
                }
            }
            return false
        }
    }
    
    inner class LayoutTouchListener : View.OnTouchListener {
        private var startX = 0f
        private var startY = 0f
        
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event == null) return false
            
            val enabled = isEnabled?.invoke() ?: false
            if (!enabled) return false
            
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                    // Returning true on ACTION_DOWN makes the view keep receiving the MOVE and UP
                    // events of this gesture. Without it, the UP branch would never run.
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    val deltaX = Math.abs(event.x - startX)
                    val deltaY = Math.abs(event.y - startY)
                    
                    if (deltaX <= 10 && deltaY <= 10) {
                        onHide?.invoke()
                        Logger.log("HidePickerDelegate", "Touch event detected in layout, hiding picker")
                        // performClick is called only for a tap, so click handling and
                        // accessibility see the same taps that hide the picker.
                        v?.performClick()
                    }
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = Math.abs(event.x - startX)
                    val deltaY = Math.abs(event.y - startY)
                    // Returns true while the finger is within 10 pixels of the start on both axes,
                    // and false once it moves further on either axis.
                    return !(deltaX > 10 || deltaY > 10)
                }
            }
            return false
        }
    }
}

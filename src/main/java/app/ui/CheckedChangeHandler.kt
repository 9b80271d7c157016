/*
 * Routes CompoundButton check changes to one of three actions chosen by kind, with target cast to
 * the type that action needs. Kind 0 relays the change to a Chip's stored listener, kind 1 stores
 * the value in debug preferences, and any other kind updates an IapPageView's plan section. If the
 * target has the wrong type for its kind, the first change fails with ClassCastException.
 */
package app.ui

import android.view.View
import android.widget.CompoundButton
import app.iap.IapPageView
import com.google.android.material.chip.Chip
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.DebugActivity
import open.chat.gpt.aichat.bot.free.app.debug.DebugSettings
import prefs.PrefsStore

/**
 * Consolidated handler for multiple OnCheckedChangeListener implementations.
 */
class CheckedChangeHandler(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            // The private field is read by reflection on every change; if the stored listener is
            // null, nothing happens.
            0 -> {
                // Forwards the change to the chip's own listener
                val chip = target as Chip
                (Chip::class.java.getDeclaredField("onCheckedChangeListener").apply { isAccessible = true }.get(chip) as CompoundButton.OnCheckedChangeListener?)?.onCheckedChanged(buttonView, isChecked)
            }
            1 -> {
                // Saves the switch state in the debug preferences
                val activity = target as DebugActivity
                // The value is written under DebugSettings.switchKey in the preference store for
                // the settings' context.
                val settings = DebugSettings.Companion.getInstance(activity)
                PrefsStore.putBoolean(PrefsStore.Companion.getInstance(settings.context), DebugSettings.switchKey, isChecked)
            }
            else -> {
                // Updates the plan texts when the switch changes
                val v = target as IapPageView
                // The dismiss listener receives the new state before any view changes.
                v.dismissListener?.accept(isChecked)
                // When checked, the weekly plan is selected both through its container's click
                // handler and through selectWeeklyPlan, and then the button and free-trial texts
                // are swapped.
                if (isChecked) {
                    v.weekSubContainer?.performClick()
                    v.selectWeeklyPlan()
                    v.continueButton?.let { it.text = v.activity?.getString(2131821203) }
                    v.freeTrialText?.let { it.text = v.activity?.getString(2131820778) }
                } else {
                    // When unchecked and weekly is not selected, the weekly row is restyled with
                    // the price text in bold white and its description is shown. Otherwise
                    // selectWeeklyPlan runs again.
                    if (!v.isWeeklySelected) {
                        v.weekSubTitle?.let { it.text = v.activity?.getString(2131821205) }
                        v.weekSubPrice?.let { tv ->
                            tv.text = v.priceText
                            tv.setTextAppearance(R.style.FontBold)
                            v.activity?.let { tv.setTextColor(it.getColor(R.color.white)) }
                        }
                        v.weekSubDesc?.visibility = View.VISIBLE
                    } else {
                        v.selectWeeklyPlan()
                    }
                    v.continueButton?.let { it.text = v.activity?.getString(2131820597) }
                    v.freeTrialText?.let { it.text = v.activity?.getString(2131820779) }
                }
            }
        }
    }
}

/*
 * Handles clicks according to kind, using a holder and a value captured when the listener is
 * created. It can delegate to x7_2, run a bottom sheet callback and then dismiss the sheet, or
 * report a robot role pick and log an analytics event for it. Holder and value are cast per kind,
 * so a mismatch throws at click time.
 */
package app.handlers

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.inmobi.media.W6
import com.inmobi.media.x7_2
import app.robot.ui.RobotRoleAdapter
import rolemodel.RoleInfo
import app.pool.TabIndex
import sheets.BottomSheetHelper
import app.image.Analytics

class ClickDispatcher(val kind: Int, val holder: Any?, val value: Any?) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> x7_2.a(
                holder as x7_2?,
                value as W6?,
                view
            )

            1 -> {
                val callback = holder as BottomSheetHelper.Callback?
                val bottomDialog = value as BottomSheetDialog
                try {
                    // The callback runs before dismiss, so if it throws, dismiss is skipped and
                    // the exception is only printed.
                    callback?.onClicked()
                    bottomDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
                val adapter = holder as RobotRoleAdapter
                val item = value as RoleInfo
                // The listener receives the raw id, and the analytics lookup below is independent
                // of it.
                adapter.listener.onRobotClick(item.id.toLong())
                // Ids are 1-based into the TabIndex entries: id 3 gives index 2, ordinal 2, and
                // the chef event. Ids below 1 or past the last entry give null and log nothing.
                val role = TabIndex.entries.getOrNull(item.id - 1)
                if (role != null) {
                    // The entry order of TabIndex must line up with these eight event names, and
                    // ordinals from 8 upward log nothing.
                    when (role.ordinal) {
                        0 -> Analytics.logEvent("Robots", "Robots_girlfriend_click")
                        1 -> Analytics.logEvent("Robots", "Robots_boyfriend_click")
                        2 -> Analytics.logEvent("Robots", "Robots_chef_click")
                        3 -> Analytics.logEvent("Robots", "Robots_trainer_click")
                        4 -> Analytics.logEvent("Robots", "Robots_translator_click")
                        5 -> Analytics.logEvent("Robots", "Robots_counselor_click")
                        6 -> Analytics.logEvent("Robots", "Robots_master_click")
                        7 -> Analytics.logEvent("Robots", "Robots_doctor_click")
                    }
                }
            }
        }
    }
}

/*
 * Save handler for the photo design dialog. It logs the chosen ratio and style, then stores them
 * and closes the dialog for premium users, or opens the purchase screen otherwise. The dismissible
 * flag selects which analytics events fire. Events ending in _all fire on every call.
 */
package app.chat.attachment

import app.chat.PremiumStatus
import app.image.Analytics
import util.Logger
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

internal class PhotoDesignSaveAction(
    private val host: PhotoDesignDialog,
) : () -> Unit {
    override fun invoke() {
        // If there is no adapter or no styles list, style is null and no style events are logged.
        val adapter = host.adapter
        val style = adapter?.styles?.get(adapter.selectedIndex)
        val ratio = host.ratio
        val params = "$ratio, ${style?.name}"
        Logger.log("PhotoDesignDialog", "Selected options: $params")

        // When the dialog is not dismissible, the save-click, size and style events are logged.
        // When it is, only the _all events and a possible change_settings event are logged.
        val pendingSelection = host.dismissible
        if (!pendingSelection) {
            Analytics.logEvent("photoplus", "image_saved_click")
            // The ratio is shifted to zero-based before matching. For example, ratio 3 gives 2,
            // which logs size43_select. Any value outside 1 to 4 logs the 1:1 event.
            when (ratio - 1) {
                0 -> Analytics.logEvent("photoplus", "size11_select")
                1 -> Analytics.logEvent("photoplus", "size169_select")
                2 -> Analytics.logEvent("photoplus", "size43_select")
                3 -> Analytics.logEvent("photoplus", "size32_select")
                else -> Analytics.logEvent("photoplus", "size11_select")
            }
            if (style != null) {
                // Style ids 1 to 9 each map to one event. Any other id counts as default.
                when (style.id) {
                    1 -> Analytics.logEvent("photoplus", "default_select")
                    2 -> Analytics.logEvent("photoplus", "photography_select")
                    3 -> Analytics.logEvent("photoplus", "carton_select")
                    4 -> Analytics.logEvent("photoplus", "retro_select")
                    5 -> Analytics.logEvent("photoplus", "minimalist_select")
                    6 -> Analytics.logEvent("photoplus", "cyberpunk_select")
                    7 -> Analytics.logEvent("photoplus", "cinematic_select")
                    8 -> Analytics.logEvent("photoplus", "3dmodel_select")
                    9 -> Analytics.logEvent("photoplus", "pixelart_select")
                    else -> Analytics.logEvent("photoplus", "default_select")
                }
            }
        }

        // These events repeat the ones above with an _all suffix and are logged whatever the
        // dismissible flag is.
        when (ratio - 1) {
            0 -> Analytics.logEvent("photoplus", "size11_select_all")
            1 -> Analytics.logEvent("photoplus", "size169_select_all")
            2 -> Analytics.logEvent("photoplus", "size43_select_all")
            3 -> Analytics.logEvent("photoplus", "size32_select_all")
            else -> Analytics.logEvent("photoplus", "size11_select_all")
        }
        if (style != null) {
            when (style.id) {
                1 -> Analytics.logEvent("photoplus", "default_select_all")
                2 -> Analytics.logEvent("photoplus", "photography_select_all")
                3 -> Analytics.logEvent("photoplus", "carton_select_all")
                4 -> Analytics.logEvent("photoplus", "retro_select_all")
                5 -> Analytics.logEvent("photoplus", "minimalist_select_all")
                6 -> Analytics.logEvent("photoplus", "cyberpunk_select_all")
                7 -> Analytics.logEvent("photoplus", "cinematic_select_all")
                8 -> Analytics.logEvent("photoplus", "3dmodel_select_all")
                9 -> Analytics.logEvent("photoplus", "pixelart_select_all")
                else -> Analytics.logEvent("photoplus", "default_select_all")
            }
        }

        // Only premium users can save. Others are sent to the purchase screen and keep the dialog
        // open.
        val isPremium = PremiumStatus.isPremium(host.context)
        if (isPremium) {
            // The comparison must run before the static fields are overwritten below, or it would
            // never see a difference.
            if (pendingSelection && (PhotoDesignDialog.defaultStyle != style || PhotoDesignDialog.columnCount != ratio)) {
                Analytics.logEvent("photoplus", "change_settings")
            }
            // These static fields keep the choice beyond this dialog instance. A null style is
            // stored as ImageStyle.DEFAULT.
            PhotoDesignDialog.defaultStyle = style ?: ImageStyle.DEFAULT
            PhotoDesignDialog.columnCount = ratio
            host.callback?.onClose()
            host.dismiss()
        } else {
            if (!pendingSelection) Analytics.logEvent("photoplus", "image_saved_sub")
            // Launches the purchase screen with the arguments 12 and 1, and does not dismiss the
            // dialog.
            IapActivity.IapLauncher.start(host.activity, 12, 1)
        }
    }

}

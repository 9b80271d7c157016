package unnamed;

import open.chat.gpt.aichat.bot.free.app.R;

// The four check-in pushes (FCM action fcm_checkin_*), with the texts their notification shows.
public enum CheckInNotificationType {
    TYPE_1_DAILY_REMINDER(R.string.check_in_daily_reminder_title, R.string.check_in_daily_reminder_subtitle, R.string.check_in_daily_reminder_button),
    TYPE_2_FLASH_SALE(R.string.check_in_flash_sale_title, R.string.check_in_flash_sale_subtitle, R.string.check_in_flash_sale_button),
    TYPE_3_TOMORROW_PREVIEW(R.string.check_in_tomorrow_preview_title, R.string.check_in_tomorrow_preview_subtitle, R.string.check_in_tomorrow_preview_button),
    TYPE_4_EXCLUSIVE_OFFER(R.string.check_in_exclusive_offer_title, R.string.check_in_exclusive_offer_subtitle, R.string.check_in_exclusive_offer_button);

    public final int titleRes;
    public final int subtitleRes;
    public final int buttonTextRes;

    CheckInNotificationType(int titleRes, int subtitleRes, int buttonTextRes) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.buttonTextRes = buttonTextRes;
    }
}

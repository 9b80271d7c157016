/*
 * A FileProvider that changes only which context attachInfo passes on: a context not already
 * backed by device-protected storage is swapped for its device-protected counterpart before the
 * standard setup runs.
 */
package open.chat.gpt.aichat.bot.free.app.feedback;

import android.content.Context;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

public final class FeedbackFileProvider extends FileProvider {
    @Override
    public final void attachInfo(Context context, ProviderInfo info) {
        // serve files from device protected storage
        if (!context.isDeviceProtectedStorage()) {
            Context rs = context.createDeviceProtectedStorageContext();
            context = rs;
        }
        super.attachInfo(context, info);
    }
}

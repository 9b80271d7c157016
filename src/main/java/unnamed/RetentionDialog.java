package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

// Shown when the camera was refused: one button asks again, the other leaves it.
public final class RetentionDialog extends AlertDialog {
    public RetentionDialog(Context context, Runnable onAllow, Runnable onCancel) {
        super(context);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) -> onAllow.run());
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (dialog, which) -> onCancel.run());
        setCancelable(false);
    }
}

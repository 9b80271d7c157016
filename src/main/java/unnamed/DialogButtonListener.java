package unnamed;

import android.app.Dialog;
import android.view.View;

// A row of the photo-source sheet: the sheet closes, then the choice goes to the handler.
public final class DialogButtonListener implements View.OnClickListener {
    private final DismissHandler handler;
    private final Dialog dialog;
    private final int which;

    public DialogButtonListener(DismissHandler handler, Dialog dialog, int which) {
        this.handler = handler;
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.onChosen(which);
    }
}

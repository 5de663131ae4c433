/*
 * Handles a dialog button click by passing the dialog and the clicked button index to
 * DialogUtils.dismissDialog.
 */
package dk.velberel.nemfoto.contentreceivers;

import android.content.DialogInterface;

import dk.velberel.nemfoto.utils.DialogUtils;

public final class ReceiverDialogClickListener implements DialogInterface.OnClickListener {
    // Selects which of the holder's dialog handlers is invoked
    public final int type;

    public ReceiverDialogClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Type 0 and every other value reach the same dismissDialog call, so type does not change
        // the result.
        switch (type) {
            case 0:
                DialogUtils.dismissDialog(dialog, which);
                return;
            default:
                DialogUtils.dismissDialog(dialog, which);
                return;
        }
    }
    
}

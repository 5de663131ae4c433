/*
 * Routes a dialog click to a MainActivity handler chosen by the action code: 0 goes to the logout
 * confirmation, and any other code opens the app settings screen.
 */
package dk.velberel.nemfoto.activities;

import android.content.DialogInterface;

public final class MainActivityDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainActivityDialogListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                MainActivity.handleCloseDialogClick(activity, dialog, which);
                break;
            default:
                MainActivity.handleSettingsDialogClick(activity, dialog, which);
                break;
        }
    }
}

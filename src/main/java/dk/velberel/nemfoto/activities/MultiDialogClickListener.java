/*
 * Maps an action code to a dialog click handler: 0 closes the permission dialog through
 * MainActivity, 3 goes to ThemeItemDetailsFragment.closeDialog, 4 goes to
 * ThemesFragment.cancelThemeName, and 1, 2 or any other code is passed to
 * DialogUtils.dismissDialog. The code is fixed when the listener is created, so one instance
 * always performs the same action for every button it is attached to.
 */
package dk.velberel.nemfoto.activities;

import android.content.DialogInterface;

import dk.velberel.nemfoto.gallery.GallerySlideshowFragment;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;
import dk.velberel.nemfoto.theme.fragments.ThemesFragment;
import dk.velberel.nemfoto.utils.DialogUtils;

public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;

    public MultiDialogClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                MainActivity.handlePermissionCancelClick(dialog, which);
                break;
            case 1:
                DialogUtils.dismissDialog(dialog, which);
                break;
            case 2:
                DialogUtils.dismissDialog(dialog, which);
                break;
            case 3:
                ThemeItemDetailsFragment.closeDialog(dialog, which);
                break;
            case 4:
                ThemesFragment.cancelThemeName(dialog, which);
                break;
            default:
                DialogUtils.dismissDialog(dialog, which);
                break;
        }
    }
}

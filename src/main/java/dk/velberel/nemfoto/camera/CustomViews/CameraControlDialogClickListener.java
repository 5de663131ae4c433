/*
 * Routes the two buttons of the child-lock confirmation dialog to CustomCameraControlView's static
 * dispatch methods. Mode 0 reaches onChildLockAccepted, and any other mode reaches
 * onChildLockDeclined, with the dialog and button index passed through unchanged.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.content.DialogInterface;

public final class CameraControlDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CustomCameraControlView owner;

    public CameraControlDialogClickListener(CustomCameraControlView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                CustomCameraControlView.dispatchOnChildLockAccepted(owner, dialog, which);
                break;
            default:
                CustomCameraControlView.dispatchOnChildLockDeclined(owner, dialog, which);
        }
    }
}

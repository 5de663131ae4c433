package dk.velberel.nemfoto.camera.CustomViews;

import android.view.View;

/**
 * Dispatches view clicks to {@link CustomCameraControlView} depending on the mode.
 */
public final class CameraControlClickListener implements View.OnClickListener {
    public final int mode;
    public final CustomCameraControlView owner;

    public CameraControlClickListener(CustomCameraControlView owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 removes the last fragment through dispatchRemoveLastFragmentClick. Any other
        // mode, including 1, reaches handleChildLockSwitchClick through dispatchChildLockViewsClick.
        switch (mode) {
            case 0:
                CustomCameraControlView.dispatchRemoveLastFragmentClick(owner, view);
                break;
            default:
                CustomCameraControlView.dispatchChildLockViewsClick(owner, view);
        }
    }
}

/*
 * Routes a click on a camera control to the picture fragment. Mode 0 confirms the pictures taken
 * so far, and every other mode takes a new picture.
 */
package dk.velberel.nemfoto.camera;

import android.view.View;

public final class CameraButtonClickListener implements View.OnClickListener {
	public final int mode;
	public final CameraPictureFragment fragment;

	public CameraButtonClickListener(CameraPictureFragment fragment, int mode) {
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				CameraPictureFragment.confirmTakenPicturesOnClick(fragment, v);
				return;
			default:
				CameraPictureFragment.takePictureOnButtonClick(fragment, v);
				return;
		}
	}
}

/*
 * Routes a thumbnail click by mode to one of three fragment handlers. Mode 0 selects a taken
 * picture in the picture camera, mode 1 toggles and records an item in the video camera, and any
 * other mode shows options for a theme media item. The fragment and layout are stored as base
 * types and cast back for each mode, so the mode must match their real types or the cast fails.
 */
package dk.velberel.nemfoto.camera;

import android.view.View;
import android.widget.RelativeLayout;

import dk.velberel.nemfoto.BaseFragment;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;
import dk.velberel.nemfoto.theme.customviews.ThemeCustomMediaItemView;
import dk.velberel.nemfoto.theme.fragments.ThemeItemDetailsFragment;

public final class ResultImageClickListener implements View.OnClickListener {
	public final int mode;
	public final BaseFragment fragment;
	public final RelativeLayout layout;
	public final AlbumItem item;

	/**
	 * Always uses mode 1, the video camera handler.
	 */
	public ResultImageClickListener(CameraVideoFragment fragment, AlbumItem item, CameraResultImageView layout) {
		this.mode = 1;
		this.fragment = fragment;
		this.item = item;
		this.layout = layout;
	}



	public ResultImageClickListener(BaseFragment fragment, RelativeLayout layout, AlbumItem item, int mode) {
		this.mode = mode;
		this.fragment = fragment;
		this.layout = layout;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				CameraPictureFragment.selectTakenPicture((CameraPictureFragment) fragment, (CameraResultImageView) layout, item, v);
				return;
			case 1:
				CameraVideoFragment.toggleAndRecordAlbumItem((CameraVideoFragment) fragment, item, (CameraResultImageView) layout, v);
				return;
			default:
				((ThemeItemDetailsFragment) fragment).showMediaItemOptions((ThemeCustomMediaItemView) layout, item, v);
				return;
		}
	}
}

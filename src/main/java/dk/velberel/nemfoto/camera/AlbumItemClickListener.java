/*
 * Click listener that flips an album item's checked flag and the check mark on its thumbnail. Mode
 * 0 sends the click to the picture camera's handler, and every other mode sends it to the video
 * camera's handler.
 */
package dk.velberel.nemfoto.camera;

import android.view.View;

import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.camera.CustomViews.CameraResultImageView;
import dk.velberel.nemfoto.camera.Video.CameraVideoFragment;

public final class AlbumItemClickListener implements View.OnClickListener {
	public final int mode;
	public final AlbumItem item;
	public final CameraResultImageView view;

	public AlbumItemClickListener(AlbumItem item, CameraResultImageView view, int mode) {
		this.mode = mode;
		this.item = item;
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				CameraPictureFragment.toggleAlbumItemChecked(item, view, v);
				return;
			default:
				CameraVideoFragment.toggleAlbumItemChecked(item, view, v);
				return;
		}
	}
}

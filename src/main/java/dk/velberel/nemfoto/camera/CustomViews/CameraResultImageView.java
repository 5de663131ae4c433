/*
 * Shows one captured or album image with a tick overlay and, for videos, a timestamp label, all
 * inflated from its item layout. Both constructors inflate the layout and then look up the child
 * views, so every init and toggle method depends on initViews having run. Callers fill the image
 * through one of three init overloads and attach a click handler to the image with tickImage. The
 * overlay is flipped with toggleImageChecked or set directly with setImageChecked.
 */
package dk.velberel.nemfoto.camera.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.album.AlbumItem;
import dk.velberel.nemfoto.album.MediaType;
import dk.velberel.nemfoto.utils.GeneralUtils;

import io.fotoapparat.result.BitmapPhoto;

import java.io.File;

public class CameraResultImageView extends RelativeLayout {
    private ImageView ivResult, ivResultTick;
    private RelativeLayout resultTickLayout;
    private TextView tvTimeStamp;
    /**
     * Starts true and is only rewritten by toggleImageChecked; setImageChecked and init(AlbumItem)
     * change the overlay without touching it.
     */
    private boolean isTicked = true;

    public CameraResultImageView(Context context) {
        super(context);
        inflate(context, R.layout.fragment_camera_image_result_item, this);
        initViews();
    }

    public CameraResultImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_camera_image_result_item, this);
        initViews();
    }

    private void initViews() {
        ivResult = findViewById(R.id.camera_result_image);
        ivResultTick = findViewById(R.id.camera_result_tick);
        tvTimeStamp = findViewById(R.id.camera_result_timestamp);
        resultTickLayout = findViewById(R.id.camera_result_tick_overlay);
    }

    public void init(Bitmap bitmap) {
        ivResult.setImageBitmap(bitmap);
    }

    public void init(BitmapPhoto bitmapPhoto) {
        ivResult.setImageBitmap(bitmapPhoto.bitmap);
        // Turns the view by the negative of the reported rotation, so a photo reported at 90
        // degrees is shown rotated by -90.
        ivResult.setRotation(-bitmapPhoto.rotationDegrees);
    }

    public void setImageChecked(boolean isChecked) {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout, so toggling does not
        // shift the image.
        resultTickLayout.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
    }

    public void tickImage(OnClickListener onClickListener) {
        ivResult.setOnClickListener(onClickListener);
    }

    /**
     * Returns the new isTicked value: whether the overlay is shown after the toggle, whatever
     * setImageChecked or init(AlbumItem) showed before.
     */
    public boolean toggleImageChecked() {
        resultTickLayout.setVisibility(
                resultTickLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        isTicked = resultTickLayout.getVisibility() == View.VISIBLE;
        return isTicked;
    }

    /**
     * Init result view for an album item
     *
     * @param albumItem to display
     */
    public void init(AlbumItem albumItem) {
        // For a media type that is neither VIDEO nor PICTURE, this path is left as is and no
        // timestamp is shown.
        String path = "";
        if (albumItem.getMediaType().equals(MediaType.VIDEO)) {
            // Only video items make the timestamp label visible, with the text formatted by
            // GeneralUtils from the item's timestamp.
            tvTimeStamp.setVisibility(View.VISIBLE);
            tvTimeStamp.setText(GeneralUtils.getTimeFormatedStringFromMillisecondInt(albumItem
                    .getTimestamp()));
            path = albumItem.getThumbnailUrl(getContext());
        } else if (albumItem.getMediaType().equals(MediaType.PICTURE)) {
            path = albumItem.getPathForMedia(getContext());
        }
        File file = new File(path);
        // The image loads only when the file exists on disk; otherwise ivResult keeps whatever it
        // showed before. fit() scales to the view's measured size, and centerCrop fills it by
        // cropping the excess.
        if (file.exists()) {
            Picasso.get().load(file).fit().centerCrop().into(ivResult);
        }
        // The overlay follows the item's checked flag, independent of isTicked.
        resultTickLayout.setVisibility(
                albumItem.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}

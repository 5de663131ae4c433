/*
 * Builds a two-layer frame in code: the picture fills it, and the overlay stacked on top is shown
 * or hidden to mark selection. setData replaces the picture and the overlay state together, so a
 * reused cell shows only the new item.
 */
package dk.velberel.nemfoto.album;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * A square cell of the album grid: the item's picture (a video's first frame) under a selection
 * overlay.
 */
public class AlbumItemView extends FrameLayout {
    private final ImageView image;
    private final ImageView overlay;

    public AlbumItemView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new ImageView(context);
        // An alpha of 120 out of 255 lets the picture show through the blue tint.
        overlay.setBackgroundColor(Color.argb(120, 21, 101, 192));
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as both dimensions makes every cell as tall as it is wide,
        // whatever height the grid offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setData(AlbumItem item, boolean isSelected) {
        String path = item.getPathForMedia(getContext());
        if (item.getMediaType() == MediaType.VIDEO) {
            // The frame is decoded on the calling thread and can be null when no frame can be
            // read, which leaves the cell empty.
            image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            // Picasso loads in the background; fit waits until the view has a size and scales the
            // picture to that size.
            Picasso.get().load(new File(path)).fit().centerCrop().into(image);
        }
        setOverlayVisible(isSelected);
    }

    public void setOverlayVisible(Boolean visible) {
        // A null Boolean counts as not selected.
        overlay.setVisibility(Boolean.TRUE.equals(visible) ? VISIBLE : GONE);
    }
}
